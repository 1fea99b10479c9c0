/*
 * Checks the state that GameTest.boot leaves behind: the main menu shown with all three sound
 * flags on and the menu music pending. It also checks the language strings and the full loading
 * count. A second test reruns the loading counter by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest extends GameTest {

   @Test
   public void startsThroughLogoQuestionAndLoadingToTheMenu() {
      // GameTest.boot went through the logo (0), the question (1, answered yes) and the title (3).
      assertEquals(4, canvas.screen);
      assertTrue(canvas.soundOn && canvas.typingOn && canvas.musicOn);
      assertEquals(canvas.renderer.menuMusic, canvas.pendingSound);
      // The language file is decoded as UTF-8, so string 173 matches its Chinese text exactly.
      assertEquals("更多游戏", canvas.renderer.strings[173]);
      assertEquals(canvas.renderer.frameMax, canvas.renderer.frame);
   }

   @Test
   public void loadingCountsEachIdUpToTheBatchSizeAndCyclesItsDots() {
      ScreenRenderer r = canvas.renderer;
      // Starting at 0 with a batch size of 2, three loads leave the counter at 2, so it never
      // passes frameMax. Each draw in between must differ from the last.
      r.frame = 0;
      r.frameMax = 2;
      Image[] shown = new Image[3];
      for(int i = 0; i < 3; ++i) {
         shown[i] = Image.createImage(240, 320);
         r.drawLoadingText(shown[i].getGraphics());
         r.loadResource(2);
      }

      assertEquals(2, r.frame);
      assertNotEquals(rgb(shown[0]), rgb(shown[1]));
      assertNotEquals(rgb(shown[1]), rgb(shown[2]));
   }

   private static String rgb(Image image) {
      // A 240x40 band starting at y 140, turned into text so that two draws can be compared.
      int[] pixels = new int[240 * 40];
      image.getRGB(pixels, 0, 240, 0, 140, 240, 40);
      return java.util.Arrays.toString(pixels);
   }
}
