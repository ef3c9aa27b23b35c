/*
 * Opens the help page, the fourth title item reached by wrapping left twice, and checks that its
 * lines fit the panel and that scrolling stops once the last lines come into view.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class HelpPageTest {

  @Test
  public void theHelpIsWrappedToThePanelAndScrollsWithinItsLines() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    GameDriver.action(Canvas.LEFT);
    GameDriver.action(Canvas.LEFT);
    GameDriver.action(Canvas.FIRE);
    assertEquals(3, game.menuPage);
    int lines = game.helpLines.length;
    assertTrue(lines > 5);
    for (int i = 0; i < lines; i++) {
      // Every wrapped line must be narrower than 103 pixels.
      assertTrue(game.helpLines[i], game.font.stringWidth(game.helpLines[i]) < 103);
    }
    int fh = game.font.getHeight();
    GameDriver.action(Canvas.UP);
    assertEquals(0, game.helpScroll);
    for (int i = 0; i < lines; i++) {
      GameDriver.action(Canvas.DOWN);
    }
    // Scrolling stops five lines from the end; for example, 8 lines at a font height of 12 end at
    // -36.
    assertEquals(-(lines - 5) * fh, game.helpScroll);
    GameDriver.action(Canvas.UP);
    assertEquals(-(lines - 6) * fh, game.helpScroll);
    GameDriver.action(Canvas.FIRE);
    assertEquals(0, game.menuPage);
  }
}
