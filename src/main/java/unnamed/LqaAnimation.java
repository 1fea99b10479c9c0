package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from an .lqa file. The first line names the image in the jar; the numbers after
 * it give the frame count, then each frame as x y width height of its region in the image and the
 * offset x y at which it is drawn from the given point, then the sequence count, then each
 * sequence as its length and that many pairs of frame and milliseconds.
 */
public final class LqaAnimation {

   // Width of frame 0, for callers that centre the whole animation.
   public int width;
   private Image image;
   private int[][] frames;
   private int[][] sequences;

   public LqaAnimation(byte[] data) {
      String text = new String(data);
      this.image = new ResourceLoader().loadImage(text.substring(0, text.indexOf('\n')).trim());
      int[] values = MathUtil.parseInts(text.substring(text.indexOf('\n')));
      int at = 0;
      this.frames = new int[values[at++]][6];
      for(int i = 0; i < this.frames.length; ++i) {
         System.arraycopy(values, at, this.frames[i], 0, 6);
         at += 6;
      }

      this.sequences = new int[values[at++]][];
      for(int i = 0; i < this.sequences.length; ++i) {
         this.sequences[i] = new int[values[at++] * 2];
         System.arraycopy(values, at, this.sequences[i], 0, this.sequences[i].length);
         at += this.sequences[i].length;
      }

      this.width = this.frameWidth(0);
   }

   public int frameWidth(int frame) {
      return this.frames[frame][2];
   }

   public int frameHeight(int frame) {
      return this.frames[frame][3];
   }

   // How far below the drawing point the frame reaches.
   public int frameExtent(int frame) {
      return this.frames[frame][5] + this.frames[frame][3];
   }

   public void draw(Graphics g, int frame, int x, int y, int transform) {
      int[] f = this.frames[frame];
      g.drawRegion(this.image, f[0], f[1], f[2], f[3], transform, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the frame of the sequence that is showing after the given time. Without loop, a time
    * past the end keeps the last frame.
    */
   public void drawAnimated(Graphics g, int sequence, long time, int x, int y, boolean loop, int transform) {
      int[] steps = this.sequences[sequence];
      long total = 0L;
      for(int i = 1; i < steps.length; i += 2) {
         total += steps[i];
      }

      long t = loop?time % total:time;
      int i = 0;
      while(i + 2 < steps.length && t >= steps[i + 1]) {
         t -= steps[i + 1];
         i += 2;
      }

      this.draw(g, steps[i], x, y, transform);
   }

   // Plays sequence 0 on the wall clock at (x, y).
   public void draw(Graphics g, int x, int y) {
      this.drawAnimated(g, 0, System.currentTimeMillis(), x, y, true, 0);
   }
}
