import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game once on its own thread and destroys the MIDlet when the game loop returns.
 */
public class BpMID extends MIDlet {

  //The game screen shown by this MIDlet
  private PuzzleGame canvas;

  public boolean started = false;

/**
 * Constructor
 */
  public BpMID() {
  }


  //use this method to initialize the MIDlet.
  //note that code put here is also run when the app
  //is returning from a paused state.
  public void startApp() {
    // The platform calls startApp again when resuming from pause, so this flag keeps a second
    // canvas and game thread from being created.
    if (!started) {
      started = true;
      this.canvas = new PuzzleGame(this);
      Display.getDisplay(this).setCurrent(this.canvas);
      // Run the game on its own thread and exit once it returns.
      new Thread() {
        private final BpMID midlet;

        {
          this.midlet = BpMID.this;
        }

        public void run() {
          // runGame blocks for the whole game; quit runs only after it returns.
          getScreen(midlet).runGame();
          this.midlet.quit();
        }
      }.start();
    }
  }

  //use this method to pause the MIDlet, i.e. when another app interrupts
  public void pauseApp() {
    //nothing
  }

  //use this method to break down the MIDlet, i.e. when the cell phone is resetting.
  public void destroyApp(boolean b) {
    this.notifyDestroyed();
  }

  //Called once the game has finished running.
  public void quit() {
    this.notifyDestroyed();
  }

  public static PuzzleGame getScreen(BpMID midlet) {
    return midlet.canvas;
  }

}
