/*
 * Checks that the five title items wrap under LEFT and RIGHT and that either FIRE or the left soft
 * key opens the selected one.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class TitleMenuTest {

  @Test
  public void leftAndRightCycleTheItemsAndFireOrTheLeftSoftKeyOpensThem() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    assertTrue(GameDriver.tunePlaying());
    assertEquals("Start", game.menuItems[0]);
    for (int i = 1; i < 5; i++) {
      GameDriver.action(Canvas.RIGHT);
      assertEquals(i, game.menuCursor);
    }
    GameDriver.action(Canvas.RIGHT);
    assertEquals(0, game.menuCursor);
    GameDriver.action(Canvas.LEFT);
    assertEquals(4, game.menuCursor);
    GameDriver.action(Canvas.LEFT);
    // Item 3 is selected here, so the left soft key opens help page 3.
    GameDriver.key(GameDriver.SOFT_LEFT);
    assertEquals(3, game.menuPage);
    GameDriver.action(Canvas.FIRE);
    assertEquals(0, game.menuPage);
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.LEVEL_SELECT);
  }
}
