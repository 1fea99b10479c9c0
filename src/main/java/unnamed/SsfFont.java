package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text font read from an .ssf file: one line of numbers, the MIDP font size (0 medium, 8 small,
 * 16 large), the line spacing, then the colours of styles -1 to 5. Glyphs are drawn with the
 * system font in the colour last set on the Graphics, which setStyle picks.
 */
public final class SsfFont {

   public int height;
   public int charWidth;
   public int lineSpacing;
   private Font font;
   private int[] colors;

   // Palette i, when given, replaces the colour of style i + 1.
   public SsfFont(byte[] data, int[][] palettes) {
      int[] values = MathUtil.parseInts(MathUtil.readLines(data, 1)[0]);
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, values[0]);
      this.lineSpacing = values[1];
      this.colors = new int[values.length - 2];
      System.arraycopy(values, 2, this.colors, 0, this.colors.length);
      for(int i = 0; palettes != null && i < palettes.length; ++i) {
         this.colors[i + 2] = palettes[i][0];
      }

      this.height = this.font.getHeight();
      this.charWidth = this.font.charWidth('W');
   }

   public void setStyle(Graphics g, int style) {
      if(style + 1 >= 0 && style + 1 < this.colors.length) {
         g.setColor(this.colors[style + 1]);
      }
   }

   public int measure(char[] text) {
      return this.font.charsWidth(text, 0, text.length);
   }

   public void drawText(Graphics g, char[] text, int x, int y, int anchor) {
      // MIDP text takes no VCENTER, so it becomes TOP half a line higher.
      if((anchor & Graphics.VCENTER) != 0) {
         y -= this.height / 2;
         anchor = anchor - Graphics.VCENTER + Graphics.TOP;
      }

      g.setFont(this.font);
      g.drawChars(text, 0, text.length, x, y, anchor);
   }

   /**
    * Breaks at '\n' and before any character that would pass the width. Each line is {start,
    * end} in the text.
    */
   public short[][] wrap(char[] text, int width) {
      Vector lines = new Vector();
      int start = 0;
      int lineWidth = 0;
      for(int i = 0; i < text.length; ++i) {
         if(text[i] == '\n') {
            lines.addElement(new short[]{(short)start, (short)i});
            start = i + 1;
            lineWidth = 0;
         } else {
            int w = this.font.charWidth(text[i]);
            if(lineWidth + w > width && i > start) {
               lines.addElement(new short[]{(short)start, (short)i});
               start = i;
               lineWidth = 0;
            }

            lineWidth += w;
         }
      }

      lines.addElement(new short[]{(short)start, (short)text.length});
      short[][] result = new short[lines.size()][];
      lines.copyInto(result);
      return result;
   }

   public void drawBlock(Graphics g, char[] text, int x, int y, int width, int height, int anchor) {
      this.drawLines(g, text, x, y, width, height, anchor, 0, text.length + 1);
   }

   /**
    * Draws up to count wrapped lines from line first. The anchor places each line in the box: HCENTER
    * or RIGHT across the width, VCENTER centres the drawn lines in the height.
    */
   public void drawLines(Graphics g, char[] text, int x, int y, int width, int height, int anchor, int first, int count) {
      short[][] lines = this.wrap(text, width);
      int last = Math.min(lines.length, first + count);
      int step = this.height + this.lineSpacing;
      if((anchor & Graphics.VCENTER) != 0) {
         y += (height - (last - first) * step + this.lineSpacing) / 2;
      }

      int lineX = (anchor & Graphics.HCENTER) != 0?x + width / 2:((anchor & Graphics.RIGHT) != 0?x + width:x);
      int across = anchor & (Graphics.HCENTER | Graphics.RIGHT);
      g.setFont(this.font);
      for(int i = first; i < last; ++i) {
         g.drawChars(text, lines[i][0], lines[i][1] - lines[i][0], lineX, y, Graphics.TOP | (across == 0?Graphics.LEFT:across));
         y += step;
      }
   }

   /**
    * Draws the lines that fit the height, starting at line scroll, and returns scroll kept within
    * the text. With arrows, triangles of the given size and colour show that more text lies above
    * or below.
    */
   public int drawScrollBlock(Graphics g, char[] text, int x, int y, int width, int height, int anchor, int scroll, int arrowSize, int color, boolean arrows) {
      int visible = Math.max(1, height / (this.height + this.lineSpacing));
      int most = Math.max(0, this.wrap(text, width).length - visible);
      scroll = Math.max(0, Math.min(scroll, most));
      this.drawLines(g, text, x, y, width, height, anchor, scroll, visible);
      if(arrows) {
         g.setColor(color);
         if(scroll > 0) {
            g.fillTriangle(x + width, y, x + width - arrowSize / 2, y + arrowSize, x + width + arrowSize / 2, y + arrowSize);
         }

         if(scroll < most) {
            g.fillTriangle(x + width, y + height, x + width - arrowSize / 2, y + height - arrowSize, x + width + arrowSize / 2, y + height - arrowSize);
         }
      }

      return scroll;
   }
}
