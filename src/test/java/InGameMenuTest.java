/*
 * Drives the in-game menu of level 12 after one step. Its items are numbered 1 to 3 and wrap. The
 * right soft key closes the menu and keeps the step, item 1 restarts the level, item 2 opens the
 * grid on this level, and item 3 returns to the title.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class InGameMenuTest {

  @Test
  public void theMenuRestartsGoesToTheGridOrTheTitleAndTheRightSoftKeyClosesIt() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    GameDriver.playLevel(12);
    GameDriver.action(Canvas.RIGHT);
    GameDriver.key(GameDriver.SOFT_LEFT);
    assertEquals(1, game.menuOpen);
    assertEquals(1, game.menuSelection);
    // UP from item 1 wraps to 3, and DOWN from 3 wraps back to 1.
    GameDriver.action(Canvas.UP);
    assertEquals(3, game.menuSelection);
    GameDriver.action(Canvas.DOWN);
    assertEquals(1, game.menuSelection);
    GameDriver.key(GameDriver.SOFT_RIGHT);
    assertEquals(0, game.menuOpen);
    assertEquals(3, game.cursorCol);

    GameDriver.key(GameDriver.SOFT_LEFT);
    GameDriver.action(Canvas.FIRE);
    assertEquals(0, game.menuOpen);
    // The restart puts the player back at the start column 2 and undoes the step to column 3.
    assertEquals(2, game.cursorCol);
    assertEquals(GameDriver.PLAY, game.state);

    GameDriver.key(GameDriver.SOFT_LEFT);
    GameDriver.action(Canvas.DOWN);
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.LEVEL_SELECT);
    // Level 12 lies at row 12 / 10 = 1 and column 12 % 10 = 2 of the grid.
    assertEquals(2, game.cursorCol);
    assertEquals(1, game.cursorRow);

    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.PLAY);
    GameDriver.key(GameDriver.SOFT_LEFT);
    GameDriver.action(Canvas.DOWN);
    GameDriver.action(Canvas.DOWN);
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.TITLE);
  }
}
