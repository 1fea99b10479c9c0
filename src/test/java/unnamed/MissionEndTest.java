/*
 * Moves every target under the plane so that one bomb from key code 48 sinks both boats and wins.
 * The score screens follow, and the next mission becomes current and reached.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionEndTest extends GameTest {

   @Test
   public void sinkingEveryBoatWinsScoresTheTimeBonusAndGoesOnToTheNextMission() throws Exception {
      fly();
      for(int i = 0; i < canvas.targets.length; ++i) {
         canvas.targets[i].x = canvas.player.x;
         canvas.targets[i].y = canvas.player.y;
      }

      press(48);
      waitFor(27);
      assertTrue(canvas.missionWon && canvas.alive);
      assertEquals(2, canvas.shipsSunk);
      paint();
      press(-5, -5);
      waitFor(19);
      paint();
      press(-5);
      waitFor(20);
      paint();
      // The time bonus loses 25 points per whole second of flight. After 40 s it is 3000 - 25*40 =
      // 2000.
      long bonus = 3000L - 3000L / 120L * (canvas.elapsedMs / 1000L);
      assertEquals(400 + bonus + 150, (long)canvas.totalScore);
      assertEquals(canvas.totalScore, canvas.finalScore);
      press(-5);
      waitFor(11);
      assertEquals(1, canvas.mission);
      assertEquals(1, canvas.reached);
   }
}
