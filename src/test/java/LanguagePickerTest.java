/*
 * Runs a first start with file record stores to check the language picker, then starts again on
 * the same stores. On that later start the saved choice skips the picker, and the title opens in
 * the stored language.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class LanguagePickerTest {

  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  @Test
  public void pickerCyclesTheLanguagesSavesTheChoiceAndALaterStartSkipsIt() throws Exception {
    PuzzleGame game = GameDriver.startKeepingStores(home.getRoot());
    assertTrue(game.firstRun);
    assertEquals(2, PuzzleGame.languageCount);
    assertEquals(0, PuzzleGame.languageIndex);
    // With two languages, LEFT wraps from 0 to 1 and RIGHT wraps back.
    GameDriver.action(Canvas.LEFT);
    assertEquals(1, PuzzleGame.languageIndex);
    GameDriver.action(Canvas.RIGHT);
    assertEquals(0, PuzzleGame.languageIndex);
    GameDriver.action(Canvas.RIGHT);
    // The third move selects language 1, and the left soft key confirms it.
    GameDriver.key(GameDriver.SOFT_LEFT);
    GameDriver.waitLoaded();
    assertFalse(game.languageLoop);
    assertEquals("Sprache", game.menuItems[1]);
    assertEquals(1, game.loadSetting(PuzzleGame.languageStore));

    GameDriver.action(Canvas.LEFT);
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.TERMINATED);
    // A phone starts the MIDlet in a new VM, where the statics begin at 0 again.
    PuzzleGame.languageIndex = 0;
    // The same home folder holds the saved stores, so this start opens straight at the title in
    // German.
    PuzzleGame later = GameDriver.startKeepingStores(home.getRoot());
    assertNotSame(game, later);
    assertFalse(later.firstRun);
    assertEquals(GameDriver.TITLE, later.state);
    assertEquals(1, PuzzleGame.languageIndex);
    assertEquals("Sprache", later.menuItems[1]);
  }
}
