/*
 * Typing # 5 6 * during level 1 marks it solved: bit 1 of byte 0 is set, which gives 2, and the
 * grid opens with its cursor on column 1.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class KeySequenceTest {

  @Test
  public void poundFiveSixStarDuringPlayRecordsTheLevelAsSolved() throws Exception {
    PuzzleGame game = GameDriver.startAtTitle();
    GameDriver.playLevel(1);
    GameDriver.key(Canvas.KEY_POUND);
    GameDriver.key(Canvas.KEY_NUM5);
    GameDriver.key(Canvas.KEY_NUM6);
    GameDriver.key(Canvas.KEY_STAR);
    GameDriver.waitState(GameDriver.LEVEL_SELECT);
    assertEquals(2, game.unlockBits[0]);
    assertEquals(1, game.cursorCol);
  }
}
