/*
 * Walks the options screen, 18, checking that each entry flips its flag and swaps its label for
 * the paired string: 25 for 24, 3 for 4, 16 for 17. Music switched off there stays paused on the
 * main menu and resumes only when switched back on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest extends GameTest {

   @Test
   public void menuOptionsFlipTheirFlagsAndTheMusicStaysAsLeft() throws Exception {
      ScreenRenderer r = canvas.renderer;
      press(-2, -2, -5);
      waitFor(18);
      paint();
      assertEquals(r.strings[25], r.optionLabels[0]);
      assertEquals(r.strings[3], r.optionLabels[1]);
      assertEquals(r.strings[16], r.optionLabels[2]);
      assertEquals(r.strings[7], r.optionLabels[3]);
      press(-1, -5);
      assertEquals(0, canvas.selectedOption);
      assertFalse(canvas.soundOn);
      assertEquals(r.strings[24], r.optionLabels[0]);
      press(-2, -5);
      assertFalse(canvas.typingOn);
      assertEquals(r.strings[4], r.optionLabels[1]);
      press(-2, -5);
      assertFalse(canvas.musicOn);
      assertEquals(r.strings[17], r.optionLabels[2]);
      // Switching music off pauses the menu music at once, while the options screen is still
      // shown.
      assertFalse(r.soundPlayer.isPlaying(r.menuMusic));
      // Back on the menu the music stays paused; switched on again it resumes.
      press(-7);
      waitFor(4);
      Thread.sleep(200L);
      assertFalse(r.soundPlayer.isPlaying(r.menuMusic));
      press(-2, -2, -5, -2, -2, -5);
      assertTrue(canvas.musicOn);
      assertTrue(r.soundPlayer.isPlaying(r.menuMusic));
      press(-2, -2, -5);
      waitFor(7);
      press(-7);
      waitFor(18);
   }
}
