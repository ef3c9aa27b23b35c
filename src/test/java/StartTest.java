/*
 * Checks a first start: the title picture shows, then FIRE picks the first language, the game data
 * loads to 100 and the title menu responds.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {

  @Test
  public void startShowsTheTitlePictureLoadsTheGameDataAndRunsTheLoop() throws Exception {
    PuzzleGame game = GameDriver.start();
    assertTrue(game.isShown());
    assertNotNull(game.titleImage);
    assertTrue(game.firstRun);

    GameDriver.action(Canvas.FIRE);
    GameDriver.waitLoaded();
    assertEquals(100, game.loadProgress);
    // The sprites hold at least 50 images plus one per language.
    assertTrue(game.sprites.length >= 50 + PuzzleGame.languageCount);
    assertEquals(GameDriver.TITLE, game.state);
    GameDriver.action(Canvas.RIGHT);
    assertEquals(1, game.menuCursor);
  }
}
