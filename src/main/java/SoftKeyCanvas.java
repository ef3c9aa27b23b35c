import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keys are tracked as a bit mask in keyState. Bits 0 to 9 are digits 0 to 9, bit 10 is star, bit
 * 11 is pound, bits 16 to 20 are LEFT, UP, RIGHT, DOWN and FIRE, bit 25 is the right soft key and
 * bit 26 the left one.
 */
public abstract class SoftKeyCanvas extends FullCanvas {

  public static final int lineColor = SoftKeyCanvas.rgb(255,0,0);
  public static final int barColor = SoftKeyCanvas.rgb(255,0,0);
   public static final int labelColor = SoftKeyCanvas.rgb(255,255,255);

  // Messages.
  // These labels are shown for a time before returning to default labels.
  private long messageDeadline = 0L;


  public int flashCount = 1;
  public int flashStep = 0;

  // Input queue.
  private static int[] eventQueue = { 0, 0, 0 };
  private static int inputMode = 0;
  private static int queueTail = 0;
  private static int queueHead = 0;

  // Soft key constants.
  public final int softKeyLeft = -6;
  public final int softKeyRight = -7;

  // Input state data.
  private Command leftCommand;
  private Command rightCommand;

  private int keyState;


  // Graphics buffers.
 
  private Graphics bufferGraphics = null;
	/**
	 * Constructor
	 */
	public SoftKeyCanvas() {
            if(backBuffer == null){
              backBuffer = Image.createImage(this.getWidth(), this.getHeight());
            }

	}
        public int getWidth() {
       return super.getWidth();
  }

  public int getHeight() {
      return super.getHeight();
  }

  /**
   * Sets the "soft key" labels appearing at the bottom of the screen.
   * Setting an empty string or null will hide an existing label.
   * @param key Either softKeyLeft or softKeyRight.
   * @param label The text to appear above the soft key or null to hide a key.
   */
  public final void setSoftKeyLabel(int key, String label) {
    // Soft key command.
    if (key == softKeyLeft) {
      if ((label != null) && (!label.equals(""))) {
        if (leftCommand == null) {
          leftCommand = new Command(label, Command.BACK, 1);
          this.addCommand(leftCommand);
          // Shows the bar for 5 s, then slides it out over 15 steps. This only happens when the
          // label really changes.
          showMessage(5000, 15);
        }
        else if (!leftCommand.getLabel().equals(label)) {
          this.removeCommand(leftCommand);
          leftCommand = new Command(label, Command.BACK, 1);
          this.addCommand(leftCommand);
          showMessage(5000, 15);
        }
      }
      else {
        // A null or empty label drops the command, so the bar no longer draws that label.
        if (leftCommand != null)
          removeCommand(leftCommand);
        leftCommand = null;
      }
    }
    if (key == softKeyRight) {

      if ((label != null) && (!label.equals(""))) {
        if (rightCommand == null) {
          rightCommand = new Command(label, Command.SCREEN, 2);
          this.addCommand(rightCommand);
          showMessage(5000, 15);
        }
        else if (!rightCommand.getLabel().equals(label)) {
          this.removeCommand(rightCommand);
          rightCommand = new Command(label, Command.SCREEN, 2);
          this.addCommand(rightCommand);
          showMessage(5000, 15);
        }
      }
      else {
        if (rightCommand != null)
          removeCommand(rightCommand);
        rightCommand = null;
      }
    }
  }

  /**
   * Gets a compound bit mask of key state parameters(pressed).
   * Uses mode established by setInputMode, unlike the other functions.
   * Never has to be polled in this mode.
   * @return
   */
  public final int pollKeys() {
    // Mode 0 returns the live bit mask. Mode 1 returns one queued mask per call, or 0 when the
    // queue is empty. Any other mode always returns 0.
    int returnValue = 0;
    if (inputMode == 0) {
      returnValue = keyState;
      // Bits 21 and 22 are reported once, then cleared here and passed on as releases with codes
      // 21 and 22.
      if ((keyState & 0x200000) != 0) {
        // 0xffdfffff is every bit except bit 21 (0x200000).
        keyState &= 0xffdfffff;
        onKeyAction(1, 21);
      }
      if ((keyState & 0x400000) != 0) {
        keyState &= 0xffbfffff;
        onKeyAction(1, 22);
      }
    }
    else if (inputMode == 1)
      returnValue = dequeueEvent();
    return returnValue;
  }

  /**
   * Clears all keyboard state.
   * Never has to be called in Queued mode.
   */
  public final void clearKeyState() {
  
    keyState = 0;
  }

  /**
   * This buffer is shared by all screen elements.
   * If you need a standard buffer, use this.
   */
  public static Image backBuffer = null;
  public final Graphics getBufferGraphics() {
    if(backBuffer == null)
      backBuffer = Image.createImage(this.getWidth(), this.getHeight());
    if(bufferGraphics == null)
      bufferGraphics = backBuffer.getGraphics();
    
    return bufferGraphics;
  }

  /**
   * Draws the message bar into the shared back buffer and copies
   * the buffer to the screen.
   * @param g Graphics.
   */
  public void paint(Graphics g) {
	  try{
	    // Restore full clip.
	    g.setClip(0, 0, getWidth(), getHeight());

	    // The bar is drawn into the back buffer before the buffer is copied, so it appears on top
	    // of whatever was drawn there.
	    paintMessageBar(getBufferGraphics());
	    if(backBuffer != null)
	        g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);

	    // Useful defaults
	    g.setColor(0xFF0000);
	  }catch(Exception e){
		  System.out.println("Error: paint()");
		  e.printStackTrace();
  	}
  }

 
 // By default these methods act as wrappers for the Queued API polling.
 // They can however be overridden to provide an API that provides an
 // immediate response. In this case, if you are using the Queued API,
 // do not call super.keyPressed or super.keyReleased or the events will
 // tend to get doubled up, if not more times than that.
  public void keyPressed(int keyCode) {
    // Mode 0 keeps a running mask of all held keys.
    if (inputMode == 0) {
      handleKey(keyCode, true);
    }
    else if (inputMode == 1) {
      // In queued mode the state is cleared first, so each queued value holds only this key's bit.
      // Releases are not queued.
      clearKeyState();
      handleKey(keyCode, true);
      enqueueEvent(keyState);
    }
  }

  /**
   * Releases only change state in mode 0.
   */
  public final void keyReleased(int keyCode) {
    if (inputMode == 0) {
      handleKey(keyCode, false);
    }
  }

 
  /**
   * onKeyAction receives the bit index as the key code, for example FIRE gives 20 (bit 20,
   * 1048576). The soft keys pass -6 and -7 instead.
   */
  private void handleKey(int keyCode, boolean state) {
    // Soft keys and number keys are handled first; any other key, or an
    // exception while handling one, falls back to the game action mapping.
    int key = -1;
  
    try{
      switch (keyCode) {
        case softKeyLeft:
          if (state) {
            // 0x4000000 is bit 26. The matching release mask 0xfbffffff clears only that bit.
            keyState = keyState | 0x4000000;
            onKeyAction(0, softKeyLeft);
          }
          else {
            keyState = keyState & 0xfbffffff;
            onKeyAction(1, softKeyLeft);
          }
          return;
        case softKeyRight:
          if (state) {
            // 0x2000000 is bit 25, and 0xfdffffff clears only that bit.
            keyState = keyState | 0x2000000;
            onKeyAction(0, softKeyRight);
          }
          else {
            keyState = keyState & 0xfdffffff;
            onKeyAction(1, softKeyRight);
          }
          return;

        case KEY_NUM0:
          key = 0;
          if (state) {
            keyState = keyState | 1;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~1;
            onKeyAction(1, key);
          }
          return;

        case KEY_NUM1:
          key = 1;
          if (state) {
            keyState = keyState | 2;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~2;
            onKeyAction(1, key);
          }
          return;

        case KEY_NUM2:
          key = 2;
          if (state) {
            keyState = keyState | 4;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~4;
            onKeyAction(1, key);
          }
          return;

        case KEY_NUM3:
          key = 3;
          if (state) {
            keyState = keyState | 8;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~8;
            onKeyAction(1, key);
          }
          return;

        case KEY_NUM4:
          key = 4;
          if (state) {
            keyState = keyState | 16;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~16;
            onKeyAction(1, key);
          }
          return;

        case KEY_NUM5:
          key = 5;
          if (state) {
            keyState = keyState | 32;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~32;
            onKeyAction(1, key);
          }
          return;

        case KEY_NUM6:
          key = 6;
          if (state) {
            keyState = keyState | 64;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~64;
            onKeyAction(1, key);
          }
          return;

        case KEY_NUM7:
          key = 7;
          if (state) {
            keyState = keyState | 128;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~128;
            onKeyAction(1, key);
          }
          return;

        case KEY_NUM8:
          key = 8;
          if (state) {
            keyState = keyState | 256;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~256;
            onKeyAction(1, key);
          }
          return;

        case KEY_NUM9:
          key = 9;
          if (state) {
            keyState = keyState | 512;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~512;
            onKeyAction(1, key);
          }
          return;

        case KEY_STAR:
          key = 10;
          if (state) {
            keyState = keyState | 1024;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~1024;
            onKeyAction(1, key);
          }
          return;

        case KEY_POUND:
          key = 11;
          if (state) {
            keyState = keyState | 2048;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~2048;
            onKeyAction(1, key);
          }
          // '#' is reported as the left soft key as well.
          if (state) {
            keyState = keyState | 0x4000000;
            onKeyAction(0, softKeyLeft);
          }
          else {
            keyState = keyState & 0xfbffffff;
            onKeyAction(1, softKeyLeft);
          }
          return;
      }
      }catch(Exception e){}

    // A failing game action lookup is treated as UP.
    int gameAction;
    try{
      gameAction = getGameAction(keyCode);
    }catch(Exception e){
      gameAction = UP;
    }
    // A game action other than the five below leaves keyState unchanged and reports nothing.
    switch (gameAction) {
        // D-Pad keys.
        case UP:
          key = 17;
          if (state) {
            keyState = keyState | 131072;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~131072;
            onKeyAction(1, key);
          }
          return;

        case LEFT:
          key = 16;
          if (state) {
            keyState = keyState | 65536;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~65536;
            onKeyAction(1, key);
          }
          return;

        case RIGHT:
          key = 18;
          if (state) {
            keyState = keyState | 262144;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~262144;
            onKeyAction(1, key);
          }
          return;

        case DOWN:
          key = 19;
          if (state) {
            keyState = keyState | 524288;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~524288;
            onKeyAction(1, key);
          }
          return;

        case FIRE:
          key = 20;
          if (state) {
            keyState = keyState | 1048576;
            onKeyAction(0, key);
          }
          else {
            keyState = keyState & ~1048576;
            onKeyAction(1, key);
          }
          return;
    }
    
    return;
  }

  /**
   * Called after internal mechanisms are complete in handleKey.
   * @param upOrDown Is it a state change for UP or DOWN. 0 for down, 1 for up.
   * @param keyCode The key involved.
   */
  public void onKeyAction(int upOrDown, int keyCode) {

  }

  //implemented according to Java conventions.
  public static int rgb(int r, int g, int b) {
    // Each channel is masked to 0..255, so rgb(255, 0, 0) is 0xFF0000, and 256 wraps to 0.
    return ( (r & 0x0FF) << 16) +
        ( (g & 0x0FF) << 8) +
        (b & 0x0FF);

  }

  /**
   * For basic input to insert keycodes into the queue.
   * @param value
   */
  private static synchronized void enqueueEvent(int value) {

    int position = queueTail;
    queueTail++;
    if (queueTail == eventQueue.length)
      queueTail = 0;
    // A full queue refuses the new key and keeps the queued ones.
    if (queueTail != queueHead)
      eventQueue[position] = value;
    else
      queueTail = position;
  }

  /**
   * For basic input to extract keycodes.
   * @return event.
   */
  private static synchronized int dequeueEvent() {
    // Returns 0 when the queue is empty, the same value as "no keys".
    int value = eventQueue[queueHead];
    if (queueHead != queueTail) {
      queueHead++;
      if (queueHead == eventQueue.length)
        queueHead = 0;
    }
    else
      return 0;
    return value;
  }

  /**
   * Changes how the keyboard input is handled.
   * Changing the handling clears the queue.
   * @param mode 0 - Systematic using keyPressed/keyReleased
   * 1 - Queued
   */
  public static void setInputMode(int mode) {
    // Changes the mode for every canvas, since the mode and the queue are static.
    inputMode = mode;
    for (int i = 0; i < eventQueue.length; i++)
      eventQueue[i] = 0;
    queueHead = queueTail = 0;
  }

  /**
   * Records the command as a soft key label instead of adding it to the screen.
   */
  public void addCommand(Command cmd) {
    if (cmd == null) {
      return;
    }
    int cmdType = cmd.getCommandType();
    switch (cmdType) {
      case Command.SCREEN:
      case Command.OK:
      case Command.HELP:
      case Command.ITEM:

        rightCommand = cmd;
        break;
      case Command.BACK:
      case Command.CANCEL:
      case Command.EXIT:

        leftCommand = cmd;
        break;
    }

  }

  /**
   * This is the messagebar used for the commands.
   * @param g Surface to paint to.
   */
  public void paintMessageBar(Graphics g) {

   // Once the deadline passes, each paint moves the bar down one step. After flashCount steps it
   // is no longer drawn.
   if (messageDeadline != 0L) {
      long currentTime = System.currentTimeMillis();
      if (currentTime > messageDeadline) {
        flashStep++;
        if (flashStep > flashCount)
        	return;
      }
    }
    int barHeight = 16;
    // The bar moves barHeight / flashCount pixels per step. For example, with 16 and 15 that is 1
    // px per step, so on a 320 px screen relY runs from 304 to 319. flashCount must stay above
    // zero or this division throws. Above 16 the step is 0 px, so the bar stays put until it
    // vanishes.
    int relY = this.getHeight() - barHeight + flashStep * (barHeight / flashCount);
    int relHeight = barHeight;

    // Fill background of bar.
    g.setColor(barColor);
    g.fillRect(0, relY, this.getWidth(), relHeight);

    // Top line.
    g.setColor(lineColor);
    g.drawLine(0, relY, this.getWidth(), relY);

    paintSoftKeyLabels(g, relY);
  }

  public void paintSoftKeyLabels(Graphics g, int relY) {
    // Soft keys.
    g.setColor(labelColor);
    if (leftCommand != null)
     g.drawString(leftCommand.getLabel(), 5, relY + 1, Graphics.LEFT | Graphics.TOP);
    if (rightCommand != null)
    	 g.drawString(rightCommand.getLabel(), this.getWidth() - 5, relY + 1, Graphics.RIGHT | Graphics.TOP);
  }

  /**
   * Used to show a message on the message bar for a short time before
   * reverting to the default softkey labels.
   * @param time in ms.
   * @param flash 0 for no change. 1 for instant change. Positive for flash.
   */
  public void showMessage(long time, int flash) {
    // flash of 0 or less keeps the previous flashCount. Resetting flashStep brings the bar back
    // fully.
    messageDeadline = System.currentTimeMillis() + time;
    if (flash > 0)
      flashCount = flash;
    flashStep = 0;
    repaint();
  }

}
