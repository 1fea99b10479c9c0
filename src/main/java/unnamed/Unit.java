package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A fighter plane, the player's or an enemy's. Positions are fixed point scaled by 10000. It flies
 * in one of eight directions, numbered as getSide answers, and carries its own shots.
 */
public final class Unit {

   // Steps of the eight directions: 0 up, 2 right, 4 down, 6 left, odd the diagonals between.
   private static final int[] STEP_X = new int[]{0, 1, 1, 1, 0, -1, -1, -1};
   private static final int[] STEP_Y = new int[]{-1, -1, 0, 1, 1, 1, 0, -1};
   public int x;
   public int y;
   public boolean visible;
   // Top left corner of the sprite on screen when it was last drawn.
   public int screenX;
   public int screenY;
   // 0 flying, 3 gone, 4 exploding, 5 not shown.
   public byte unitType;
   public int direction;
   // World units per millisecond.
   public int speed;
   private long explodeTime;
   public int[] shotX = new int[6];
   public int[] shotY = new int[6];
   private int[] shotDirection = new int[6];
   private long[] shotTime = new long[6];
   public boolean[] shotActive = new boolean[6];
   private LqaAnimation sprite;

   public Unit(LqaAnimation sprite, int x, int y, int direction, int speed) {
      this.sprite = sprite;
      this.x = x;
      this.y = y;
      this.direction = direction;
      this.speed = speed;
      this.visible = true;
   }

   // Moves the plane and its shots by dt milliseconds. Shots fly 600 ms.
   public void update(long now, int dt) {
      if(this.unitType == 0) {
         this.x += STEP_X[this.direction] * this.speed * dt;
         this.y += STEP_Y[this.direction] * this.speed * dt;
      } else if(this.unitType == 4 && now - this.explodeTime > 1200L) {
         this.unitType = 3;
      }

      for(int i = 0; i < 6; ++i) {
         this.shotX[i] += STEP_X[this.shotDirection[i]] * 4 * this.speed * dt;
         this.shotY[i] += STEP_Y[this.shotDirection[i]] * 4 * this.speed * dt;
         this.shotActive[i] = this.shotActive[i] && now - this.shotTime[i] < 600L;
      }
   }

   // Takes the oldest shot slot.
   public void fire(long now) {
      int oldest = 0;
      for(int i = 1; i < 6; ++i) {
         if(this.shotTime[i] < this.shotTime[oldest]) {
            oldest = i;
         }
      }

      this.shotX[oldest] = this.x;
      this.shotY[oldest] = this.y;
      this.shotDirection[oldest] = this.direction;
      this.shotTime[oldest] = now;
      this.shotActive[oldest] = true;
   }

   public void explode(long now) {
      this.unitType = 4;
      this.explodeTime = now;
   }

   public void draw(Graphics g, int offsetX, int offsetY) {
      this.screenX = (this.x - offsetX) / 10000 - this.sprite.frameWidth(this.direction) / 2;
      this.screenY = (this.y - offsetY) / 10000 - this.sprite.frameHeight(this.direction) / 2;
      this.sprite.draw(g, this.direction, (this.x - offsetX) / 10000, (this.y - offsetY) / 10000, 0);
   }

   // The shadow below and behind, the exhaust, the shots and the muzzle glow of a shot just fired.
   public void drawEffects(Graphics g, LqaAnimation shadow, LqaAnimation exhaust, LqaAnimation shot, LqaAnimation glow, int offsetX, int offsetY) {
      long now = System.currentTimeMillis();
      int sx = (this.x - offsetX) / 10000;
      int sy = (this.y - offsetY) / 10000;
      shadow.draw(g, this.direction, sx + 12, sy + 18, 0);
      exhaust.drawAnimated(g, 0, now, sx - STEP_X[this.direction] * 16, sy - STEP_Y[this.direction] * 16, true, 0);
      for(int i = 0; i < 6; ++i) {
         if(this.shotActive[i]) {
            shot.draw(g, 0, (this.shotX[i] - offsetX) / 10000, (this.shotY[i] - offsetY) / 10000, 0);
            if(now - this.shotTime[i] < 80L) {
               glow.draw(g, 0, sx + STEP_X[this.direction] * 16, sy + STEP_Y[this.direction] * 16, 0);
            }
         }
      }
   }

   // Draws only while exploding: the fireball, its glow and the smoke.
   public void drawExplosion(Graphics g, LqaAnimation smoke, LqaAnimation fireball, LqaAnimation glow, int offsetX, int offsetY) {
      if(this.unitType == 4) {
         long time = System.currentTimeMillis() - this.explodeTime;
         int sx = (this.x - offsetX) / 10000;
         int sy = (this.y - offsetY) / 10000;
         glow.drawAnimated(g, 0, time, sx, sy, false, 0);
         fireball.drawAnimated(g, 0, time, sx, sy, false, 0);
         smoke.drawAnimated(g, 1, time, sx, sy - 10, true, 0);
      }
   }

   /**
    * The direction from this plane to the point: 0 up, 2 right, 4 down, 6 left, odd the diagonals.
    * A point more than about 2.4 times farther along one axis than the other counts as straight.
    */
   public int getSide(int pointX, int pointY) {
      int dx = (pointX - this.x) / 10000;
      int dy = (pointY - this.y) / 10000;
      int ax = Math.abs(dx);
      int ay = Math.abs(dy);
      if(ay * 5 >= ax * 12) {
         return dy < 0?0:4;
      } else if(ax * 5 >= ay * 12) {
         return dx > 0?2:6;
      } else if(dx > 0) {
         return dy < 0?1:3;
      } else {
         return dy < 0?7:5;
      }
   }

   public void release() {
      this.sprite = null;
   }
}
