import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class PlayLevelTest {

  @Test
  public void theArrowsWalkWallsStopAndABlockMovesOnlyIntoAFreeCell() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    GameDriver.playLevel(0);
    // Level 0: player at column 2, row 5; a block at column 4 with its target at column 6; two
    // blocks already on targets in the top left corner.
    assertEquals(2, game.cursorCol);
    assertEquals(5, game.cursorRow);
    assertEquals(4, game.board[5][4]);
    assertEquals(2, game.board[5][6]);
    assertEquals(6, game.board[1][2]);

    GameDriver.action(Canvas.LEFT);
    GameDriver.action(Canvas.LEFT);
    assertEquals(1, game.cursorCol);
    assertEquals(3, game.direction);

    GameDriver.action(Canvas.RIGHT);
    for (int i = 0; i < 4; i++) {
      GameDriver.action(Canvas.UP);
    }
    // The block at row 1 has the wall behind it.
    assertEquals(2, game.cursorRow);
    assertEquals(6, game.board[1][2]);
    assertFalse(game.undoAvailable);

    for (int i = 0; i < 3; i++) {
      GameDriver.action(Canvas.DOWN);
    }
    GameDriver.action(Canvas.RIGHT);
    GameDriver.action(Canvas.RIGHT);
    assertEquals(4, game.cursorCol);
    assertEquals(0, game.board[5][4]);
    assertEquals(4, game.board[5][5]);
    assertEquals(GameDriver.PLAY, game.state);
  }
}
