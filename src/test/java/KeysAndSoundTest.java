/*
 * Tests key polling and the tune player with the game hidden, so that the loop does not consume
 * keys or restart the tune. Polling is checked in live mode 0 and queued mode 1, and the tune
 * player is checked with a play-counting Sound swapped in by reflection. The file also checks text
 * wrapping. Each test that changes the input mode puts back mode 1.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import com.nokia.mid.sound.Sound;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class KeysAndSoundTest {

  private static PuzzleGame game;

  // Hidden, the game loop polls no keys and plays no tune, so the test does.
  @BeforeClass
  public static void startAndHide() throws Exception {
    game = GameDriver.startAtTitle();
    Display.getDisplay(GameDriver.midlet).setCurrent(new Form("Other"));
    GameDriver.pause(300);
  }

  private static int code(int gameAction) {
    return game.getKeyCode(gameAction);
  }

  /**
   * Presses a key, polls while it is held and releases it, so the mask reflects that key alone.
   */
  private static int held(int keyCode) {
    game.keyPressed(keyCode);
    int mask = game.pollKeys();
    game.keyReleased(keyCode);
    return mask;
  }

  @Test
  public void liveModeKeepsABitForEveryHeldKey() {
    SoftKeyCanvas.setInputMode(0);
    game.clearKeyState();
    try {
      game.keyPressed(code(Canvas.FIRE));
      game.keyPressed(code(Canvas.LEFT));
      // In live mode, digits 0 to 9 use bits 0 to 9, star bit 10, pound bit 11, LEFT 16, UP 17,
      // RIGHT 18, DOWN 19, FIRE 20, right soft 25 and left soft 26.
      assertEquals(1 << 20 | 1 << 16, game.pollKeys());
      game.keyReleased(code(Canvas.FIRE));
      assertEquals(1 << 16, game.pollKeys());
      game.keyReleased(code(Canvas.LEFT));
      assertEquals(0, game.pollKeys());
      assertEquals(1 << 17, held(code(Canvas.UP)));
      assertEquals(1 << 18, held(code(Canvas.RIGHT)));
      assertEquals(1 << 19, held(code(Canvas.DOWN)));
      for (int n = 0; n < 10; n++) {
        assertEquals(1 << n, held(Canvas.KEY_NUM0 + n));
      }
      assertEquals(1 << 10, held(Canvas.KEY_STAR));
      assertEquals(1 << 25, held(GameDriver.SOFT_RIGHT));
      assertEquals(1 << 26, held(GameDriver.SOFT_LEFT));
      // '#' counts as the left soft key too.
      assertEquals(1 << 11 | 1 << 26, held(Canvas.KEY_POUND));
      assertEquals(0, game.pollKeys());
    }
    finally {
      // Clearing the keys and putting back mode 1 keeps held keys and live mode from reaching the
      // other tests.
      game.clearKeyState();
      SoftKeyCanvas.setInputMode(1);
    }
  }

  @Test
  public void queuedModeHandsOutOnePressAtATimeAndRefusesOneTooMany() {
    SoftKeyCanvas.setInputMode(1);
    game.keyPressed(code(Canvas.FIRE));
    game.keyPressed(code(Canvas.LEFT));
    game.keyReleased(code(Canvas.LEFT));
    assertEquals(1 << 20, game.pollKeys());
    // Queued mode reports each press in order, even after release: LEFT was released before the
    // poll yet still comes out second.
    assertEquals(1 << 16, game.pollKeys());
    assertEquals(0, game.pollKeys());

    game.keyPressed(code(Canvas.UP));
    game.keyPressed(code(Canvas.DOWN));
    game.keyPressed(code(Canvas.RIGHT));
    assertEquals(1 << 17, game.pollKeys());
    assertEquals(1 << 19, game.pollKeys());
    // Only two presses queue up, so the third, RIGHT, is dropped.
    assertEquals(0, game.pollKeys());

    game.keyPressed(code(Canvas.UP));
    // Setting the mode again empties the queue, which drops the pending UP.
    SoftKeyCanvas.setInputMode(1);
    assertEquals(0, game.pollKeys());
  }

  @Test
  public void soundPlayerRefusesATuneWhileOnePlays() throws Exception {
    SoundPlayer player = SoundPlayer.getInstance();
    Field field = SoundPlayer.class.getDeclaredField("sounds");
    field.setAccessible(true);
    Sound[] sounds = (Sound[]) field.get(player);
    Sound tune = sounds[0];
    final int[] plays = { 0 };
    // The listener is the player, so the stop event passed below reaches it as it would from the
    // sound itself.
    Sound counted = new Sound(null, Sound.FORMAT_TONE) {
      public void play(int loop) {
        plays[0]++;
        super.play(loop);
      }
    };
    counted.setSoundListener(player);
    sounds[0] = counted;
    try {
      player.stopAll();
      player.playIfIdle(0, 0);
      // While the first play is still running, the second call does not play.
      player.playIfIdle(0, 0);
      assertEquals(1, plays[0]);
      assertTrue(GameDriver.tunePlaying());
      // The tune ends: the next call plays it again.
      player.soundStateChanged(counted, Sound.SOUND_STOPPED);
      player.playIfIdle(0, 0);
      assertEquals(2, plays[0]);
    }
    finally {
      player.stopAll();
      // Putting back the original Sound keeps the counting one out of later tests.
      sounds[0] = tune;
    }
  }

  @Test
  public void wrapTextBreaksAtSpacesAndAtBackslashN() {
    assertArrayEquals(new String[] { "short" }, game.wrapText("short", 103));
    // The two characters backslash-n force a break; the other breaks fall at spaces.
    String text = "one two\\nthree four five six seven eight nine ten eleven twelve";
    String[] lines = game.wrapText(text, 103);
    assertEquals("one two", lines[0]);
    assertTrue(lines.length > 2);
    StringBuffer words = new StringBuffer();
    for (int i = 0; i < lines.length; i++) {
      assertTrue(lines[i], game.font.stringWidth(lines[i].trim()) < 103);
      words.append(i == 0 ? "" : " ").append(lines[i].trim());
    }
    // Joining the trimmed lines with spaces rebuilds the text, so no word is lost or split.
    assertEquals(text.replace("\\n", " "), words.toString());
  }
}
