/*
 * Pauses the flight with key -6 and checks that the plane stops moving. From the pause menu the
 * test reaches screens 28, 15 and 17, where the help text scrolls and then stops at its end.
 * Finally it leaves to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends GameTest {

   @Test
   public void pauseFreezesTheFlightOffersOptionsAndHelpAndSavesOnExit() throws Exception {
      fly();
      press(-6);
      waitFor(16);
      int x = canvas.player.x;
      Thread.sleep(200L);
      assertEquals(x, canvas.player.x);
      paint();
      press(-2, -5);
      waitFor(28);
      paint();
      press(-5);
      assertFalse(canvas.soundOn);
      press(-7);
      waitFor(16);
      press(-2, -2, -5);
      waitFor(15);
      // The help text is longer than the popup: the scroll holds, then stops at the end.
      canvas.keyPressed(-2);
      paint();
      assertEquals(1, canvas.textBottom);
      press(-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2);
      paint();
      assertTrue(canvas.textBottom > 1 && canvas.textBottom < 20);
      press(-7);
      waitFor(16);
      press(-2, -2, -2, -5);
      waitFor(17);
      paint();
      press(-7);
      waitFor(16);
      press(-7);
      waitFor(14);
      press(-6, -2, -2, -2, -5);
      waitFor(17);
      canvas.reached = 5;
      press(-6);
      waitFor(4);
      // A fresh GameCanvas reads the stored reached value. Seeing 5 there shows that leaving from
      // the pause menu saved it.
      assertEquals(5, new GameCanvas(canvas.midlet).reached);
   }
}
