/*
 * Follows a new game from the tutorial question (9), declined with -7, into the story (10), where
 * storyTop moves up over time. It then reaches the photo (11) of mission 1, whose title types out
 * within about three seconds while the typing sound stays pending.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest extends GameTest {

   @Test
   public void newGameAsksForTheTutorialThenTellsTheStoryAndTypesThePhotoText() throws Exception {
      ScreenRenderer r = canvas.renderer;
      press(-5);
      waitFor(9);
      paint();
      press(-7);
      waitFor(10);
      assertEquals(1, canvas.mission);
      int top = r.storyTop;
      Thread.sleep(300L);
      assertTrue(r.storyTop < top);
      press(-5);
      waitFor(11);
      assertEquals(1, r.missionIndex);
      // The typing sound stays pending while the text types, and stops with it.
      assertEquals(r.writeSound, canvas.pendingSound);
      Thread.sleep(300L);
      assertTrue(r.titleLength > 0 && r.titleLength < r.strings[123].length());
      Thread.sleep(2500L);
      assertEquals(r.strings[123], r.titleShown);
      assertEquals(-1, canvas.pendingSound);
      press(-5);
      waitFor(6);
   }
}
