/*
 * Drives the game by key codes from the menus into the first mission's briefing. It checks the
 * typed title and its percussion music, the body text, the tabs, and that the music can be toggled
 * off and on. It then opens screen 13, returns with the tab kept, and checks that leaving stops
 * the music.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BriefingTest extends GameTest {

   @Test
   public void briefingTypesItsTextShowsTheMapAndOptionsAndStartsTheMission() throws Exception {
      ScreenRenderer r = canvas.renderer;
      press(-5);
      waitFor(9);
      press(-6);
      waitFor(10);
      assertEquals(0, canvas.mission);
      press(-5);
      waitFor(11);
      press(-5);
      waitFor(6);
      assertEquals(r.strings[100], r.titleText);
      assertTrue(r.soundPlayer.isPlaying(r.percussionMusic));
      Thread.sleep(300L);
      // After 300 ms the text is still unfinished, so the press below is what brings up the body
      // string.
      assertFalse(r.textFinished);
      press(-5);
      paint();
      assertEquals(r.strings[111], r.bodyShown);
      press(-3);
      assertEquals(0, canvas.tab);
      press(-4);
      paint();
      press(-4, -4);
      assertEquals(2, canvas.tab);
      paint();
      press(-2, -2, -5);
      assertFalse(r.soundPlayer.isPlaying(r.percussionMusic));
      press(-5);
      assertTrue(r.soundPlayer.isPlaying(r.percussionMusic));
      press(-2, -5);
      assertEquals(13, canvas.screen);
      paint();
      // From screen 13 this key returns to briefing screen 6 with tab 2 still selected.
      press(-7);
      assertEquals(6, canvas.screen);
      assertEquals(2, canvas.tab);
      press(-7);
      waitFor(24);
      assertFalse(r.soundPlayer.isPlaying(r.percussionMusic));
   }
}
