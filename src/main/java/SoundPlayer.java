/*
 * Loads each tone resource listed in resourcePaths into a Nokia Sound and keeps one shared
 * SoundPlayer, reached only through getInstance. Each Sound reports play and stop events back to
 * soundStateChanged, which records them in playingFlags at the same index. playIfIdle reads those
 * flags to decide whether a new sound may start.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.DataInputStream;

public class SoundPlayer implements SoundListener {
  
    private static SoundPlayer instance;

    private static int PLAYING_COLUMN = 0;
    private static int FLAG_COLUMN =1;

    private int[][] playingFlags;
    private Sound[] sounds;
    private String[] resourcePaths = {
    		"/0.bin"
    };
    public static SoundPlayer getInstance(){
      if(instance == null)
        instance = new SoundPlayer();
      return instance;
    }

    private SoundPlayer() {
    	sounds = new Sound[resourcePaths.length];
    	playingFlags = new int[resourcePaths.length][2];
    	// A failing load is printed and leaves that slot of sounds null.
    	for (int i = 0; i < resourcePaths.length; i++) {
    		try {
    			byte[] data = readResource(resourcePaths[i]);
    			sounds[i] = new Sound(data,Sound.FORMAT_TONE);
    			sounds[i].setSoundListener(this);
    		}catch (Exception e){
    			System.out.println("Error: SoundPlayer, no sources");
    			e.printStackTrace();
    		}
    	}
    }

    public void soundStateChanged(Sound sound, int event) {
      int key = 0;
      // A sound not found in the array leaves key at 0.
      for(int i = 0; i < sounds.length; i++){
        if(sounds[i].equals(sound)){
          key = i;
        }
      }

      if(event == Sound.SOUND_PLAYING){
        playingFlags[key][PLAYING_COLUMN] = 1;
      }
      else if(event == Sound.SOUND_STOPPED){
        playingFlags[key][PLAYING_COLUMN] = 0;
      }
    }
    /**
     * Plays a sound unless one is already playing.
     * @param key
     * @param repeats
     */
    public void playIfIdle(int key, int repeats) {
      try{
        // Any sound flagged as playing makes the call return, so a new sound never cuts one off.
        for(int i = 0; i < sounds.length; i++){
          if(playingFlags[i][PLAYING_COLUMN] == 1)
            return;
        }
        stopAll();
        sounds[key].play(repeats);
        // The flag is set at once, not left to the listener, so a call right after this one
        // already sees the player busy.
        playingFlags[key][PLAYING_COLUMN] = 1;
      }
      catch(Exception e){
      	System.out.println("Error: playSoundIfNotPlayingYet()");
      	e.printStackTrace();
      }
    }

    public void stopAll() {
      try{
        for(int i = 0; i < this.sounds.length; i++){
          this.sounds[i].stop();
          this.playingFlags[i][PLAYING_COLUMN] = 0;
        }
      }
      catch(Exception e){
      	System.out.println("Error: stopAllSounds()");
      	e.printStackTrace();
      }
    }


	public byte[] readResource(String file) {
		byte[] tmp = null;
		try{
			 DataInputStream rm = new DataInputStream(this.getClass().getResourceAsStream(file));
		      // The first int is skipped and the second gives the data length; a header of 40
		      // reads exactly 40 bytes, and any read failure returns null.
		      rm.readInt();
		      byte[] data = new byte[rm.readInt()];
		      rm.readFully(data);
		      tmp = data;
		      rm.close();
		}
		catch(Exception e){
			System.out.println("Error reading: "+file);
			e.printStackTrace();
		}

	    return tmp;
	}

 
}
