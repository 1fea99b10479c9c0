package unnamed;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Keeps one MMAPI player per loaded sound and hands out its index as the handle. A sound the host
 * cannot play (no data, no sound card, an unsupported type) keeps a null player and stays silent.
 */
public final class SoundPlayer {

   private Player[] players = new Player[16];
   private int count;

   // Type 0 is looping MIDI music, 3 a WAV effect played once, 4 looping 3GPP music.
   public int load(byte[] data, int type) {
      Player player = null;
      try {
         player = Manager.createPlayer(new ByteArrayInputStream(data), type == 0?"audio/midi":(type == 3?"audio/x-wav":"video/3gpp"));
         player.realize();
         player.prefetch();
         if(type != 3) {
            player.setLoopCount(-1);
         }
      } catch (Throwable e) {
         player = null;
      }

      if(this.count == this.players.length) {
         Player[] grown = new Player[this.count * 2];
         System.arraycopy(this.players, 0, grown, 0, this.count);
         this.players = grown;
      }

      this.players[this.count] = player;
      return this.count++;
   }

   private Player get(int handle) {
      return handle >= 0 && handle < this.count?this.players[handle]:null;
   }

   public boolean isPlaying(int handle) {
      Player player = this.get(handle);
      return player != null && player.getState() == Player.STARTED;
   }

   // Starts from the beginning.
   public void play(int handle) {
      this.stop(handle);
      this.resume(handle);
   }

   // Goes on from where pause left it.
   public void resume(int handle) {
      try {
         this.get(handle).start();
      } catch (Throwable e) {
      }
   }

   public void pause(int handle) {
      try {
         this.get(handle).stop();
      } catch (Throwable e) {
      }
   }

   public void stop(int handle) {
      try {
         this.get(handle).stop();
         this.get(handle).setMediaTime(0L);
      } catch (Throwable e) {
      }
   }

   public void release(int handle) {
      try {
         this.get(handle).close();
      } catch (Throwable e) {
      }

      if(this.get(handle) != null) {
         this.players[handle] = null;
      }
   }
}
