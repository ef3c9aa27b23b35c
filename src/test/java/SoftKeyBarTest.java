import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.*;

public class SoftKeyBarTest {

  @Test
  public void theBarShowsTheLabelsSlidesOutAfterFiveSecondsAndComesBackOnAChange() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    long shown = System.currentTimeMillis();
    // The title has only a left label.
    waitBar(game, false);

    while (game.flashStep <= game.flashCount) {
      assertTrue(System.currentTimeMillis() - shown < 10000);
      GameDriver.pause(50);
    }
    assertTrue(System.currentTimeMillis() - shown > 4500);
    GameDriver.pause(200);
    assertFalse(barShown(game));

    // The level grid adds a right label.
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.LEVEL_SELECT);
    waitBar(game, true);

    // Hidden, the game sets no labels itself: a new left label leaves the right side empty.
    Display.getDisplay(GameDriver.midlet).setCurrent(new Form("Other"));
    GameDriver.pause(300);
    game.setSoftKeyLabel(GameDriver.SOFT_RIGHT, null);
    game.setSoftKeyLabel(GameDriver.SOFT_LEFT, "Other");
    game.paintMessageBar(game.getBufferGraphics());
    assertTrue(labelPixels(game, 0) > 0);
    assertEquals(0, labelPixels(game, 1));
  }

  // The game thread draws over the back buffer between paints, so the bar is looked for again
  // until a paint has put it there.
  private static void waitBar(PuzzleGame game, boolean rightLabel) throws Exception {
    long deadline = System.currentTimeMillis() + 2000;
    while (!barShown(game) || labelPixels(game, 0) == 0 || labelPixels(game, 1) > 0 != rightLabel) {
      assertTrue(System.currentTimeMillis() < deadline);
      GameDriver.pause(20);
    }
  }

  private static int[] bar(PuzzleGame game) {
    int w = game.getWidth();
    int[] rgb = new int[w * 16];
    SoftKeyCanvas.backBuffer.getRGB(rgb, 0, w, 0, game.getHeight() - 16, w, 16);
    return rgb;
  }

  private static boolean barShown(PuzzleGame game) {
    int[] rgb = bar(game);
    return (rgb[rgb.length - 1] & 0xFFFFFF) == SoftKeyCanvas.barColor;
  }

  // White pixels of the bar's left (half 0) or right (half 1) half.
  private static int labelPixels(PuzzleGame game, int half) {
    int[] rgb = bar(game);
    int w = game.getWidth();
    int count = 0;
    for (int i = 0; i < rgb.length; i++) {
      if ((rgb[i] & 0xFFFFFF) == SoftKeyCanvas.labelColor && (i % w) / (w / 2) == half) {
        count++;
      }
    }
    return count;
  }
}
