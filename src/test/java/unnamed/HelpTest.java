package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest extends GameTest {

   @Test
   public void helpAndAboutShowTheirTextsAndGoBack() throws Exception {
      press(-2, -2, -2, -5);
      waitFor(7);
      // The help text fits this page, so a scroll down is taken back when it is drawn.
      canvas.keyPressed(-2);
      assertEquals(1, canvas.textBottom);
      paint();
      assertEquals(0, canvas.textBottom);
      press(-7);
      waitFor(4);
      press(-2, -2, -2, -2, -2, -5);
      waitFor(8);
      paint();
      press(-7);
      waitFor(4);
   }
}
