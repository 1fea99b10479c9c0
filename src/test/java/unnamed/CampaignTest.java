/*
 * Starts with mission 10 reached and five saved scores, then plays that mission. Each of its three
 * waves is cleared by moving every target onto the player. It then follows the end screens and
 * checks that the final score enters the table and is read back by a new canvas.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class CampaignTest extends GameTest {

   @Test
   public void theLastMissionsThreeWavesEndTheCampaignInTheScoreTable() throws Exception {
      canvas.reached = 10;
      canvas.scores = new String[][]{{"a", "90000"}, {"b", "4000"}, {"c", "3000"}, {"d", "2000"}, {"e", "1000"}};
      press(-2, -5);
      waitFor(12);
      press(-4, -4, -4, -4, -4, -4, -4, -4, -4, -6);
      waitFor(11);
      flyFromPhoto();
      assertEquals(10, canvas.mission);
      // waveCount counts down 2, 1, 0, and each wave is cleared by pressing 0. The 1200 ms wait is
      // longer than a target's 1000 ms explosion.
      for(int wave = 2; wave >= 0; --wave) {
         assertEquals(wave, canvas.waveCount);
         for(int i = 0; i < canvas.targets.length; ++i) {
            canvas.targets[i].x = canvas.player.x;
            canvas.targets[i].y = canvas.player.y;
         }

         press(Canvas.KEY_NUM0);
         Thread.sleep(1200L);
      }

      waitFor(27);
      press(-5, -5);
      waitFor(19);
      paint();
      press(-5);
      waitFor(20);
      press(-5);
      waitFor(22);
      paint();
      press(-5);
      waitFor(23);
      paint();
      assertEquals(canvas.totalScore, canvas.finalScore);
      String score = String.valueOf(canvas.finalScore);
      // The new score ranks second below 90000, and the lowest of the five entries drops out.
      String[][] table = new String[][]{{"a", "90000"}, {canvas.renderer.strings[6], score}, {"b", "4000"}, {"c", "3000"}, {"d", "2000"}};
      assertArrayEquals(table, canvas.scores);
      assertArrayEquals(table, new GameCanvas(canvas.midlet).scores);
      press(-6);
      waitFor(25);
      paint();
   }
}
