/*
 * Picks the second language on the title's language page and checks that the menus, the strings,
 * the text file and the help all switch to German, and that the choice is stored.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class LanguagePageTest {

  @Test
  public void pickingAnotherLanguageSwitchesEveryTextAndSavesIt() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    GameDriver.action(Canvas.RIGHT);
    GameDriver.action(Canvas.FIRE);
    assertEquals(1, game.menuPage);
    assertEquals(0, game.menuCursor);
    // RIGHT moves from language 0 to 1, and FIRE applies it and returns to the title.
    GameDriver.action(Canvas.RIGHT);
    GameDriver.action(Canvas.FIRE);
    assertEquals(0, game.menuPage);
    assertEquals(1, PuzzleGame.languageIndex);
    assertEquals("Sprache", game.menuItems[1]);
    assertEquals("Aus", game.soundItems[1]);
    assertEquals("Neustart", game.strings[1]);
    assertEquals("Wählen", game.texts.getValueAt("strings", 14));
    assertTrue(game.helpLines[0].startsWith("Schiebe"));
    assertEquals(1, game.loadSetting(PuzzleGame.languageStore));
  }
}
