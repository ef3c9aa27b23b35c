/*
 * Checks that the 10 by 10 level grid wraps its cursor both ways, that the right soft key returns
 * to the title and that the left soft key opens the selected level.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class LevelSelectTest {

  @Test
  public void theCursorWrapsTheRightSoftKeyGoesBackAndTheLeftStartsTheLevel() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.LEVEL_SELECT);
    // LEFT from column 0 wraps to 9, and UP from row 0 wraps to 9.
    GameDriver.action(Canvas.LEFT);
    assertEquals(9, game.cursorCol);
    GameDriver.action(Canvas.RIGHT);
    assertEquals(0, game.cursorCol);
    GameDriver.action(Canvas.UP);
    assertEquals(9, game.cursorRow);
    GameDriver.action(Canvas.DOWN);
    assertEquals(0, game.cursorRow);
    GameDriver.key(GameDriver.SOFT_RIGHT);
    GameDriver.waitState(GameDriver.TITLE);

    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.LEVEL_SELECT);
    GameDriver.action(Canvas.RIGHT);
    GameDriver.action(Canvas.RIGHT);
    GameDriver.action(Canvas.DOWN);
    GameDriver.key(GameDriver.SOFT_LEFT);
    GameDriver.waitState(GameDriver.PLAY);
    // Row 1, column 2 is level 1 * 10 + 2 = 12.
    assertEquals(12, game.selectedLevel);
  }
}
