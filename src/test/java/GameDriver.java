import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts BpMID the way the host does, in MicroEmulator's Headless, and drives it through its keys.
 */
public class GameDriver {

  public static final int SOFT_LEFT = -6;
  public static final int SOFT_RIGHT = -7;

  // PuzzleGame's GS_* states.
  public static final int TITLE = 0;
  public static final int LEVEL_SELECT = 1;
  public static final int PLAY = 2;
  public static final int SOLVED = 3;
  public static final int TERMINATED = 99;

  public static BpMID midlet;
  public static PuzzleGame game;

  /**
   * Starts with record stores in memory, so this is a first run; waits for the language picker.
   */
  public static PuzzleGame start() throws Exception {
    return start(new String[] { "--appclassloader", "system", "BpMID" });
  }

  /**
   * Starts with record stores in files under home, so that a later start finds them.
   */
  public static PuzzleGame startKeepingStores(File home) throws Exception {
    System.setProperty("user.home", home.getPath());
    return start(new String[] { "--rms", "file", "--appclassloader", "system", "BpMID" });
  }

  private static PuzzleGame start(String[] args) throws Exception {
    BpMID previous = midlet;
    Headless.main(args);
    long deadline = System.currentTimeMillis() + 20000;
    Object current = null;
    while (!(current instanceof BpMID) || current == previous || BpMID.getScreen((BpMID) current) == null) {
      tick(deadline, "the MIDlet to start");
      current = MIDletBridge.getCurrentMIDlet();
    }
    midlet = (BpMID) current;
    game = BpMID.getScreen(midlet);
    // On a first run the arrows load for the picker; otherwise they load after the game data.
    while (game.arrowImages == null) {
      tick(deadline, "the first screen");
    }
    pause(300);
    return game;
  }

  /**
   * Starts a first run and picks the first language; waits for the title.
   */
  public static PuzzleGame startAtTitle() throws Exception {
    start();
    action(Canvas.FIRE);
    waitLoaded();
    return game;
  }

  public static void waitLoaded() throws Exception {
    long deadline = System.currentTimeMillis() + 20000;
    while (game.unlockBits == null || game.strings == null) {
      tick(deadline, "the game data");
    }
    pause(300);
  }

  public static void waitState(int state) throws Exception {
    long deadline = System.currentTimeMillis() + 20000;
    while (game.state != state) {
      tick(deadline, "state " + state + ", still " + game.state);
    }
    pause(200);
  }

  /**
   * From the title: opens level n of the grid, as a player would, and waits until it can be played.
   */
  public static void playLevel(int n) throws Exception {
    action(Canvas.FIRE);
    waitState(LEVEL_SELECT);
    for (int i = 0; i < n % 10; i++) {
      action(Canvas.RIGHT);
    }
    for (int i = 0; i < n / 10; i++) {
      action(Canvas.DOWN);
    }
    action(Canvas.FIRE);
    waitState(PLAY);
  }

  public static void key(int keyCode) throws Exception {
    game.keyPressed(keyCode);
    game.keyReleased(keyCode);
    pause(150);
  }

  public static void action(int gameAction) throws Exception {
    key(game.getKeyCode(gameAction));
  }

  public static boolean tunePlaying() throws Exception {
    Field flags = SoundPlayer.class.getDeclaredField("playingFlags");
    flags.setAccessible(true);
    return ((int[][]) flags.get(SoundPlayer.getInstance()))[0][0] == 1;
  }

  public static void pause(long ms) throws InterruptedException {
    Thread.sleep(ms);
  }

  private static void tick(long deadline, String what) throws InterruptedException {
    if (System.currentTimeMillis() > deadline) {
      fail("timed out waiting for " + what);
    }
    Thread.sleep(20);
  }
}
