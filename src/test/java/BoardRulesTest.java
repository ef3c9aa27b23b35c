/*
 * Tests the board rules on one PuzzleGame that the class setup starts at the title: map decoding,
 * pushes with undo, and saving unlocks. readMap and saveUnlock are called directly on the game.
 * The push test drives keys through GameDriver, and playLevel starts from the title, so that test
 * returns to the title before it opens its second level.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class BoardRulesTest {

  private static PuzzleGame game;

  @BeforeClass
  public static void startAtTitle() throws Exception {
    game = GameDriver.startAtTitle();
  }

  /**
   * Compares all 12 by 12 cells of mapGrid with digit characters, so each of the 12 strings needs
   * at least 12 digits; for example, '4' minus '0' expects the value 4.
   */
  private static void assertGrid(String[] rows) {
    for (int row = 0; row < 12; row++) {
      for (int col = 0; col < 12; col++) {
        assertEquals("row " + row + ", column " + col, rows[row].charAt(col) - '0', game.mapGrid[row][col]);
      }
    }
  }

  @Test
  public void readMapUnpacksRunsAndNibblePairsOfTheRecordItsOffsetNames() throws Exception {
    // Offset 2 expects a start at column 2, row 6, and a grid with exactly two cells of 2, which
    // matches a targetCount of 2.
    game.readMap((short) 2);
    assertEquals(2, game.startCol);
    assertEquals(6, game.startRow);
    assertEquals(2, game.targetCount);
    assertGrid(new String[] {
      "111111111111", "111111111111", "110000011111", "110400011111",
      "110011000011", "110011040011", "110000000211", "111111002011",
      "111111000011", "111111111111", "111111111111", "111111111111" });
    // The table's 100 entries point at the three levels in turn.
    game.readMap((short) 99);
    assertEquals(3, game.targetCount);
    assertEquals(6, game.mapGrid[1][1]);
    assertEquals(4, game.mapGrid[5][4]);
    assertEquals(2, game.mapGrid[5][6]);
  }

  @Test
  public void pushesMoveOnlyTheBlockBitAndNeedAFreeCellBehind() throws Exception {
    GameDriver.playLevel(1);
    // Player at column 1, row 3; a block at column 3 with its target at column 9.
    for (int i = 0; i < 7; i++) {
      // The first two presses walk up to the block, and each later press pushes it one column, so
      // after seven the player is at column 8 and the block is at column 9.
      GameDriver.action(Canvas.RIGHT);
    }
    // A block on its target reads 6, the target's 2 with the block's 4 added.
    assertEquals(6, game.board[3][9]);
    assertEquals(8, game.cursorCol);
    // One of two blocks placed: play goes on.
    assertEquals(GameDriver.PLAY, game.state);
    GameDriver.action(Canvas.RIGHT);
    // The push takes only the 4 along: column 9 keeps its target as 2, and column 10 gets a bare
    // block as 4.
    assertEquals(2, game.board[3][9]);
    assertEquals(4, game.board[3][10]);
    // The wall behind the block stops the push.
    GameDriver.action(Canvas.RIGHT);
    assertEquals(9, game.cursorCol);
    assertEquals(4, game.board[3][10]);
    // Undo keeps one step only.
    GameDriver.key(GameDriver.SOFT_RIGHT);
    // Undo restores the state from before the last push that moved something, because the push the
    // wall refused did not replace the saved step.
    assertEquals(6, game.board[3][9]);
    assertEquals(8, game.cursorCol);
    GameDriver.key(GameDriver.SOFT_RIGHT);
    assertEquals(6, game.board[3][9]);
    assertEquals(8, game.cursorCol);

    GameDriver.key(GameDriver.SOFT_LEFT);
    GameDriver.action(Canvas.UP);
    // From selection 1, UP wraps to item 3 of the in-game menu, and FIRE there leads back to the
    // title.
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.TITLE);
    GameDriver.playLevel(0);
    // Two blocks side by side: the first does not move.
    GameDriver.action(Canvas.RIGHT);
    for (int i = 0; i < 4; i++) {
      GameDriver.action(Canvas.UP);
    }
    // Pushing left would move the block at column 2 into the block at column 1, so nothing moves,
    // the player stays at column 3 and no undo step is stored.
    GameDriver.action(Canvas.LEFT);
    assertEquals(3, game.cursorCol);
    assertEquals(1, game.cursorRow);
    assertEquals(6, game.board[1][2]);
    assertEquals(6, game.board[1][1]);
    assertFalse(game.undoAvailable);
  }

  @Test
  public void saveUnlockSetsBitNOfByteNOver8AndKeepsTheOthers() throws Exception {
    // Level n sets bit n % 8 of byte n / 8: level 13 gives bit 5 of byte 1, which is 0x20, and
    // level 0 gives bit 0 of byte 0.
    game.saveUnlock((short) 13);
    game.saveUnlock((short) 0);
    assertEquals(0x20, game.unlockBits[1]);
    assertEquals(1, game.unlockBits[0]);
    byte[] saved = game.loadRecord("Data", 13);
    assertEquals(0x20, saved[1]);
    assertEquals(1, saved[0]);
    assertFalse(game.allUnlocked);
    // Levels 96 to 99 land in bits 0 to 3 of byte 12, which gives 0x0F once all 100 levels are
    // set.
    for (int level = 0; level < 100; level++) {
      game.saveUnlock((short) level);
    }
    assertTrue(game.allUnlocked);
    assertEquals(0x0F, game.loadRecord("Data", 13)[12]);
  }
}
