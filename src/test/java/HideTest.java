/*
 * Hides the game behind another screen to check pausing. On the title, the tune stops and the
 * arrow animation freezes until the game is shown again. During play, coming back opens the
 * in-game menu with the tune silent, and closing the menu restarts the tune.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.*;

public class HideTest {

  @Test
  public void hiddenTheTuneStopsPlayPausesAndPlayComesBackWithTheMenuOpen() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    Display display = Display.getDisplay(GameDriver.midlet);
    Form call = new Form("Call");
    assertTrue(GameDriver.tunePlaying());
    display.setCurrent(call);
    GameDriver.pause(300);
    assertFalse(GameDriver.tunePlaying());
    int frame = game.arrowFrame;
    GameDriver.pause(500);
    // The arrow frame does not advance while the game is hidden, which shows that the loop is
    // paused.
    assertEquals(frame, game.arrowFrame);
    display.setCurrent(game);
    GameDriver.pause(300);
    assertTrue(GameDriver.tunePlaying());

    GameDriver.playLevel(0);
    assertEquals(0, game.menuOpen);
    display.setCurrent(call);
    GameDriver.pause(300);
    display.setCurrent(game);
    GameDriver.pause(300);
    // On return the menu is open with its first item selected.
    assertEquals(1, game.menuOpen);
    assertEquals(1, game.menuSelection);
    assertFalse(GameDriver.tunePlaying());
    GameDriver.key(GameDriver.SOFT_RIGHT);
    assertEquals(0, game.menuOpen);
    assertTrue(GameDriver.tunePlaying());
  }
}
