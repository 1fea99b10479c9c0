/*
 * Ends the flight in a loss. Four hits are already counted, and a flak burst placed on the plane
 * and started 700 ms ago lands the fifth, giving screen 27 with the plane dead. The result screens
 * then show a score of 0 and offer a retry of mission 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LossTest extends GameTest {

   @Test
   public void theFifthFlakHitDownsThePlaneAndTheMissionCanBeRetried() throws Exception {
      fly();
      press(-4);
      canvas.hits = 4;
      canvas.flakX[0] = canvas.player.x;
      canvas.flakY[0] = canvas.player.y;
      canvas.flakStart[0] = canvas.time - 700L;
      canvas.flakActive[0] = true;
      waitFor(27);
      assertFalse(canvas.alive);
      assertFalse(canvas.missionWon);
      press(-5, -5);
      waitFor(19);
      press(-5);
      waitFor(20);
      assertEquals(0, canvas.totalScore);
      press(-5);
      waitFor(21);
      paint();
      press(-4);
      assertEquals(1, canvas.selectedOption);
      press(-3, -6);
      waitFor(6);
      assertEquals(0, canvas.mission);
   }
}
