package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A mission target: a boat, a ground vehicle (tank or train) or a large aircraft (bomber or
 * airship), drawn from an image or an animation. Positions are fixed point scaled by 10000.
 */
public final class Target {

   public int x;
   public int y;
   // 0 shown, 3 gone, 5 not shown yet.
   public int type;
   // 0 moving on the ground (leaves tracks), 10 moving, 20 destroyed, 30 sunk.
   public int state;
   // 0 moves up, its tracks run down to the bottom edge; 2 moves down, its tracks run from the top.
   public int side;
   // 0 boat, 1 ground vehicle, 2 aircraft.
   public int kind;
   private long explodeTime;
   private Image image;
   private LqaAnimation animation;

   public Target(int kind, Image image, LqaAnimation animation, int x, int y, int side) {
      this.kind = kind;
      this.image = image;
      this.animation = animation;
      this.x = x;
      this.y = y;
      this.side = side;
      this.state = kind == 1?0:10;
   }

   /**
    * Moves along its side's direction at the given world units per millisecond until destroyed. A
    * sunk boat or a downed aircraft is gone once its explosion is over; a ground wreck stays.
    */
   public void update(long now, int dt, int speed) {
      if(this.state < 20) {
         this.y += (this.side == 0?-speed:speed) * dt;
      } else if(this.kind != 1 && now - this.explodeTime > 1000L) {
         this.type = 3;
      }
   }

   public void destroy(long now) {
      this.state = this.kind == 0?30:20;
      this.explodeTime = now;
   }

   public void draw(Graphics g, int offsetX, int offsetY) {
      int sx = (this.x - offsetX) / 10000;
      int sy = (this.y - offsetY) / 10000;
      if(this.animation != null) {
         this.animation.drawAnimated(g, 0, this.state < 20?System.currentTimeMillis():0L, sx, sy, true, 0);
      } else {
         g.drawImage(this.image, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   // Aircraft cast the shadow image on the ground; a destroyed target smokes.
   public void drawWithShadow(Graphics g, Image shadow, LqaAnimation smoke, LqaAnimation glow, int offsetX, int offsetY) {
      int sx = (this.x - offsetX) / 10000;
      int sy = (this.y - offsetY) / 10000;
      if(this.kind == 2 && this.state < 20) {
         g.drawImage(shadow, sx + 20, sy + 30, Graphics.HCENTER | Graphics.VCENTER);
      }

      if(this.state >= 20) {
         smoke.drawAnimated(g, 1, System.currentTimeMillis(), sx, sy - 8, true, 0);
      }
   }

   // The first second after it was destroyed: the blast and its glow.
   public void drawExplosion(Graphics g, LqaAnimation blast, LqaAnimation glow, int offsetX, int offsetY) {
      long time = System.currentTimeMillis() - this.explodeTime;
      if(this.state >= 20 && time < 1000L) {
         glow.drawAnimated(g, 0, time, (this.x - offsetX) / 10000, (this.y - offsetY) / 10000, false, 0);
         blast.drawAnimated(g, 2, time, (this.x - offsetX) / 10000, (this.y - offsetY) / 10000, false, 0);
      }
   }

   public void release() {
      this.image = null;
      this.animation = null;
   }
}
