/*
 * Feeds the game's readers fixed input and checks the output: line splitting and degree trig in
 * MathUtil, wrapping and scroll clamping in SsfFont, and which LqaAnimation frame shows at a given
 * time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The files the game reads: lines, numbers, fonts and animations. */
public class FormatTest extends GameTest {

   @Test
   public void readLinesGivesTheCountAskedForInUtf8() throws Exception {
      // Both CRLF and LF end a line. Lines past the end of the data come back as empty strings, up
      // to the count asked for.
      String[] lines = MathUtil.readLines("一\r\n二\n".getBytes("UTF-8"), 4);
      assertArrayEquals(new String[]{"一", "二", "", ""}, lines);
      assertEquals(175, MathUtil.readLines(MathUtil.readFile("/idioma.dat"), 175).length);
      // Sine and cosine take degrees and return values scaled by 10000.
      assertEquals(10000, MathUtil.sin(90));
      assertEquals(-10000, MathUtil.cos(180));
   }

   @Test
   public void fontWrapsAtTheWidthAndKeepsTheScrollWithinTheText() {
      SsfFont font = canvas.renderer.mainFont;
      char[] text = "一二三四五六七八九十一二三四五六七八九十\n甲".toCharArray();
      short[][] lines = font.wrap(text, 60);
      for(int i = 0; i < lines.length - 1; ++i) {
         char[] line = new String(text, lines[i][0], lines[i][1] - lines[i][0]).toCharArray();
         assertTrue(font.measure(line) <= 60);
      }

      assertEquals("甲", new String(text, lines[lines.length - 1][0], 1));
      int step = font.height + font.lineSpacing;
      Image image = Image.createImage(240, 320);
      // In a window two lines high, a scroll of 99 is clamped to the line count minus two, and a
      // scroll of -5 is clamped to 0.
      assertEquals(lines.length - 2, font.drawScrollBlock(image.getGraphics(), text, 0, 0, 60, 2 * step, 20, 99, 8, 0, true));
      assertEquals(0, font.drawScrollBlock(image.getGraphics(), text, 0, 0, 60, 2 * step, 20, -5, 8, 0, true));
   }

   @Test
   public void animationShowsEachFrameForItsTimeAndStopsOrLoopsAtTheEnd() {
      LqaAnimation animation = new LqaAnimation(MathUtil.readFile("/halves.lqa"));
      assertEquals(2, animation.frameWidth(1));
      assertEquals(3, animation.frameExtent(0));
      // Red is 0xFF0000 and blue is 0x0000FF. Frame 0 shows at 50 ms and frame 1 at 150 ms.
      // Without looping, frame 1 is still shown at 1000 ms; with looping, 350 ms is back on frame
      // 0.
      assertEquals(16711680, drawn(animation, 50L, false));
      assertEquals(255, drawn(animation, 150L, false));
      assertEquals(255, drawn(animation, 1000L, false));
      assertEquals(16711680, drawn(animation, 350L, true));
   }

   // Frame 0 is red, frame 1 blue, each 2x2 and drawn 1 px down and right of the point.
   private static int drawn(LqaAnimation animation, long time, boolean loop) {
      // A fresh image for each call means pixels from an earlier frame never remain.
      Image image = Image.createImage(10, 10);
      animation.drawAnimated(image.getGraphics(), 0, time, 4, 4, loop, 0);
      return pixel(image, 5, 5);
   }
}
