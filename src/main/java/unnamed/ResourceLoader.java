package unnamed;

import javax.microedition.lcdui.Image;

/** Loads images and raw files by name from the root of the jar. */
public final class ResourceLoader {

   public byte[] readFile(String name) {
      return MathUtil.readFile("/" + name);
   }

   public byte[] readSound(String name) {
      return this.readFile(name);
   }

   // Returns null when the image is missing, so callers that draw it must have it shipped.
   public Image loadImage(String name) {
      try {
         return Image.createImage("/" + name);
      } catch (Exception e) {
         return null;
      }
   }
}
