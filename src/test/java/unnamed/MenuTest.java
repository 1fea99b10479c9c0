/*
 * Checks that all three title cracks have appeared and that the main menu has eight options. On
 * each move of the selection the arrow position leftX jumps outward, then glides back. The last
 * option leads to screen 5, where key -7 clears running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameTest {

   @Test
   public void titleCracksThenMenuArrowsGlideToTheSelectionAndExitQuits() throws Exception {
      assertTrue(canvas.crystalX1 != -1 && canvas.crystalX2 != -1 && canvas.crystalX3 != -1);
      ScreenRenderer r = canvas.renderer;
      assertEquals(r.strings[31], r.optionLabels[0]);
      assertEquals(8, canvas.optionCount);
      press(-1);
      assertEquals(0, canvas.selectedOption);
      Thread.sleep(2500L);
      int settled = r.leftX;
      press(-2);
      assertEquals(1, canvas.selectedOption);
      int restarted = r.leftX;
      assertTrue(restarted > settled);
      Thread.sleep(300L);
      assertTrue(r.leftX < restarted);
      press(-2, -2, -2, -2, -2, -2, -2);
      assertEquals(7, canvas.selectedOption);
      press(-5);
      assertEquals(5, canvas.screen);
      paint();
      press(-7);
      assertFalse(canvas.running);
   }
}
