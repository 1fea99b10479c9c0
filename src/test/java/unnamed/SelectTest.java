/*
 * Checks the mission list on screen 12: a mission not yet reached is locked, and the selection
 * stops at 9. Key -6 starts mission 1 at its photo screen, 11.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SelectTest extends GameTest {

   @Test
   public void continueOffersTheMissionsReachedOnly() throws Exception {
      press(-2, -5);
      waitFor(12);
      paint();
      // Mission 1 is reached, mission 2 not yet.
      assertFalse(canvas.optionLocked[0]);
      assertTrue(canvas.optionLocked[1]);
      press(-3);
      assertEquals(0, canvas.selectedOption);
      // Selecting locked mission 2 and pressing -5 keeps the list on screen 12.
      press(-4, -5);
      assertEquals(1, canvas.selectedOption);
      assertEquals(12, canvas.screen);
      press(-4, -4, -4, -4, -4, -4, -4, -4, -4);
      assertEquals(9, canvas.selectedOption);
      paint();
      press(-7);
      waitFor(4);
      press(-2, -5);
      waitFor(12);
      press(-6);
      waitFor(11);
      assertEquals(1, canvas.mission);
   }
}
