/*
 * Checks that on the sound page RIGHT turns the sound off and stores 1, and LEFT turns it back on
 * and stores 0, each change stopping or restarting the tune at once.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class SoundPageTest {

  @Test
  public void leftAndRightToggleTheSoundSaveItAndStopOrPlayTheTune() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    assertTrue(GameDriver.tunePlaying());
    GameDriver.action(Canvas.RIGHT);
    GameDriver.action(Canvas.RIGHT);
    GameDriver.action(Canvas.FIRE);
    assertEquals(2, game.menuPage);
    GameDriver.action(Canvas.RIGHT);
    assertFalse(game.soundOn);
    assertEquals(1, game.loadSetting(PuzzleGame.soundStore));
    assertFalse(GameDriver.tunePlaying());
    GameDriver.action(Canvas.LEFT);
    assertTrue(game.soundOn);
    assertEquals(0, game.loadSetting(PuzzleGame.soundStore));
    assertTrue(GameDriver.tunePlaying());
    GameDriver.action(Canvas.FIRE);
    assertEquals(0, game.menuPage);
  }
}
