package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots the game's own MIDlet once in MicroEmulator's headless device and drives its canvas. */
public abstract class GameTest {

   static GameCanvas canvas;

   @BeforeClass
   public static void boot() throws Exception {
      if(canvas == null) {
         Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--logCallLocation", "false", "--resizableDevice", "240", "320", "unnamed.GameMIDlet"});
         for(int i = 0; i < 200 && canvas == null; ++i) {
            Thread.sleep(50L);
            if(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) {
               canvas = ((GameMIDlet)MIDletBridge.getCurrentMIDlet()).canvas;
            }
         }

         // Logo, then the sound question: yes.
         waitFor(1);
         canvas.keyPressed(-6);
         waitFor(3);
         // The title's cracks appear one a second.
         for(int i = 0; i < 100 && canvas.crystalX3 == -1; ++i) {
            Thread.sleep(50L);
         }

         canvas.keyPressed(-5);
         waitFor(4);
      }
   }

   static void waitFor(int screen) throws InterruptedException {
      for(int i = 0; i < 200 && canvas.screen != screen; ++i) {
         Thread.sleep(25L);
      }

      assertEquals(screen, canvas.screen);
   }

   static void press(int... keys) throws InterruptedException {
      for(int i = 0; i < keys.length; ++i) {
         canvas.keyPressed(keys[i]);
         Thread.sleep(60L);
      }
   }

   // Unless already flying, from the main menu: a new game, yes to the tutorial, through the story, photo and briefing.
   static void fly() throws InterruptedException {
      if(canvas.screen == 14) {
         return;
      }

      press(-5);
      waitFor(9);
      press(-6);
      waitFor(10);
      press(-5);
      waitFor(11);
      flyFromPhoto();
   }

   // From the mission photo: the briefing, the radio message, the flight.
   static void flyFromPhoto() throws InterruptedException {
      press(-5);
      waitFor(6);
      press(-7);
      waitFor(24);
      press(-5);
      waitFor(14);
   }

   static Image paint() {
      Image image = Image.createImage(240, 320);
      canvas.paint(image.getGraphics());
      return image;
   }

   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 16777215;
   }
}
