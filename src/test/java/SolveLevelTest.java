/*
 * Solves level 0 on file record stores. The test checks the beam marks on the board, the stored
 * unlock and the filled grid cell, then checks that a later start reads the unlock back. The level
 * grid's pixels are read from the back buffer after the game returns to it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class SolveLevelTest {

  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  @Test
  public void theLastBlockOnItsTargetRecordsTheLevelAndTheGridShowsItFilled() throws Exception {
    PuzzleGame game = GameDriver.startKeepingStores(home.getRoot());
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitLoaded();
    GameDriver.playLevel(0);
    // From column 2 the player steps to 3, then pushes the block from 4 to 5 and on to its target
    // at 6.
    for (int i = 0; i < 3; i++) {
      GameDriver.action(Canvas.RIGHT);
    }
    assertEquals(GameDriver.SOLVED, game.state);
    // The pause lets the beams be laid before the solved state ends.
    GameDriver.pause(700);
    // The beams: each block on a target became 7 and laid beams of 8 and 9 beside it.
    assertEquals(7, game.board[5][6]);
    assertEquals(8, game.board[5][7]);
    assertEquals(9, game.board[4][6]);

    GameDriver.waitState(GameDriver.LEVEL_SELECT);
    assertEquals(1, game.unlockBits[0]);
    assertEquals(1, game.loadRecord("Data", 13)[0]);
    assertEquals(0, game.cursorCol);
    assertEquals(0, game.cursorRow);
    // The sample at x 24 falls in level 0's solved cell, drawn yellow; the one at x 32 falls in
    // level 1's unsolved cell.
    assertEquals(0xFFFF00, pixel(24 + game.boardOffsetX, 34 + game.boardOffsetY));
    assertEquals(0x202050, pixel(32 + game.boardOffsetX, 34 + game.boardOffsetY));

    GameDriver.key(GameDriver.SOFT_RIGHT);
    GameDriver.waitState(GameDriver.TITLE);
    GameDriver.action(Canvas.LEFT);
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.TERMINATED);
    // The stores are reused, so this start finds level 0 unlocked.
    PuzzleGame later = GameDriver.startKeepingStores(home.getRoot());
    assertEquals(1, later.unlockBits[0]);
  }

  private static int pixel(int x, int y) {
    int[] rgb = new int[1];
    SoftKeyCanvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }
}
