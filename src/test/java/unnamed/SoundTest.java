/*
 * Drives SoundPlayer by resource id: a pause through releaseResource, then resume, stop and
 * release. The second test checks that sounds the headless host cannot play report as not playing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest extends GameTest {

   @Test
   public void musicByIdPlaysPausesResumesAndStops() throws Exception {
      ScreenRenderer r = canvas.renderer;
      SoundPlayer sound = r.soundPlayer;
      // The menu music started on the main menu because the player said yes to sound.
      assertTrue(sound.isPlaying(r.menuMusic));
      // Resource 32 pauses the menu music rather than dropping it, since resume plays it again. It
      // also clears the pending sound to -1.
      r.releaseResource(32);
      assertFalse(sound.isPlaying(r.menuMusic));
      assertEquals(-1, canvas.pendingSound);
      sound.resume(r.menuMusic);
      assertTrue(sound.isPlaying(r.menuMusic));
      sound.stop(r.menuMusic);
      assertFalse(sound.isPlaying(r.menuMusic));
      sound.release(r.menuMusic);
      // Once released, the music does not start again on play.
      sound.play(r.menuMusic);
      assertFalse(sound.isPlaying(r.menuMusic));
   }

   @Test
   public void soundsTheHostCannotPlayAreSilent() {
      ScreenRenderer r = canvas.renderer;
      r.soundPlayer.play(r.gunSound);
      r.loadResource(43);
      r.soundPlayer.play(r.flyMusic);
      assertFalse(r.soundPlayer.isPlaying(r.gunSound));
      assertFalse(r.soundPlayer.isPlaying(r.flyMusic));
      // With nothing playing, isSoundIdle is true, and id -1 never counts as playing.
      assertTrue(r.isSoundIdle());
      assertFalse(r.soundPlayer.isPlaying(-1));
   }
}
