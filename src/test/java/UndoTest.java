/*
 * Checks that undo brings back the board, the position and the facing from before the last push,
 * so that a later turn without a push does not survive the undo.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class UndoTest {

  @Test
  public void theRightSoftKeyPutsBackTheBoardPlaceAndFacingFromBeforeTheLastPush() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    GameDriver.playLevel(0);
    GameDriver.action(Canvas.RIGHT);
    GameDriver.action(Canvas.RIGHT);
    assertTrue(game.undoAvailable);
    // UP only changes the facing to 0; the undo restores the facing 1 from before the push.
    GameDriver.action(Canvas.UP);
    assertEquals(0, game.direction);

    GameDriver.key(GameDriver.SOFT_RIGHT);
    assertEquals(4, game.board[5][4]);
    assertEquals(0, game.board[5][5]);
    assertEquals(3, game.cursorCol);
    assertEquals(5, game.cursorRow);
    assertEquals(1, game.direction);
    assertFalse(game.undoAvailable);
  }
}
