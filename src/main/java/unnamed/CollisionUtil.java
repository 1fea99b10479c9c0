package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The camera offset (world units), the bombs left, the night overlay flag, and the drawing of the
 * world's bombs and craters.
 */
public final class CollisionUtil {

   public int offsetX;
   public int offsetY;
   // The renderer draws as many bomb icons.
   public byte bombsLeft;
   public boolean overlay;
   private World world;

   public CollisionUtil(World world) {
      this.world = world;
   }

   /**
    * Whether the point, in world pixels, lies on the 240x320 screen of the camera at offsetX,
    * offsetY, at least margin pixels inside its edges (a negative margin reaches past them).
    */
   public static boolean overlaps(int px, int py, int offsetX, int offsetY, int margin) {
      int sx = px - offsetX / 10000;
      int sy = py - offsetY / 10000;
      return sx >= margin && sx <= 240 - margin && sy >= margin && sy <= 320 - margin;
   }

   // Falling bombs shrink toward the ground; a landed one leaves its crater and a short glow.
   public void draw(Graphics g, Target[] targets, Image crater, LqaAnimation bomb, LqaAnimation glow, long now) {
      for(int i = 0; i < 15; ++i) {
         int sx = (this.world.bombX[i] - this.offsetX) / 10000;
         int sy = (this.world.bombY[i] - this.offsetY) / 10000;
         g.setClip(0, 0, 240, 320);
         if(this.world.bombActive[i]) {
            bomb.drawAnimated(g, 0, now - this.world.bombStartTimes[i], sx, sy, false, 0);
         } else if(this.world.bombDrop[i] != 0L) {
            g.drawImage(crater, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
            if(now - this.world.bombDrop[i] < 300L) {
               glow.drawAnimated(g, 0, now - this.world.bombDrop[i], sx, sy, false, 0);
            }
         }
      }
   }
}
