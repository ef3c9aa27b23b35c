/*
 * Checks that the fifth title item, reached by one LEFT from the first because the cursor wraps,
 * ends the game loop, releases the midlet and lets the emulator drop it.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class ExitTest {

  @Test
  public void theLastItemEndsTheLoopAndDestroysTheMidlet() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    GameDriver.action(Canvas.LEFT);
    assertEquals(4, game.menuCursor);
    GameDriver.action(Canvas.FIRE);
    GameDriver.waitState(GameDriver.TERMINATED);
    // The pause leaves time after the terminated state for the midlet to be destroyed.
    GameDriver.pause(500);
    assertNull(game.midlet);
    assertNotSame(GameDriver.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
