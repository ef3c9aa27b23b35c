// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no registry serves.
package com.nokia.mid.sound;

/**
 * A tone sequence. It drives no audio device: play and stop only report SOUND_PLAYING and
 * SOUND_STOPPED to the listener.
 */
public class Sound {

  public static final int FORMAT_TONE = 1;
  public static final int SOUND_PLAYING = 0;
  public static final int SOUND_STOPPED = 1;

  private SoundListener listener;

  public Sound(byte[] data, int format) {
  }

  public void setSoundListener(SoundListener listener) {
    this.listener = listener;
  }

  public void play(int loop) {
    if (listener != null) {
      listener.soundStateChanged(this, SOUND_PLAYING);
    }
  }

  public void stop() {
    if (listener != null) {
      listener.soundStateChanged(this, SOUND_STOPPED);
    }
  }
}
