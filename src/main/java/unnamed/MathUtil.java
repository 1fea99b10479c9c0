package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads files from the jar, splits UTF-8 text into lines and numbers, and gives sine and cosine
 * of whole degrees scaled by 10000.
 */
public final class MathUtil {

   // Returns null when the file is missing or cannot be read.
   public static byte[] readFile(String path) {
      try {
         InputStream in = MathUtil.class.getResourceAsStream(path);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];

         for(int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
         }

         in.close();
         return out.toByteArray();
      } catch (Exception e) {
         return null;
      }
   }

   // Always returns count lines. Missing lines are empty and a trailing '\r' is dropped.
   public static String[] readLines(byte[] data, int count) {
      String[] lines = new String[count];
      String text;
      try {
         text = new String(data, "UTF-8");
      } catch (Exception e) {
         text = "";
      }

      int start = 0;
      for(int i = 0; i < count; ++i) {
         int end = text.indexOf('\n', start);
         if(end < 0) {
            end = text.length();
         }

         if(start >= end) {
            lines[i] = "";
         } else {
            lines[i] = text.substring(start, text.charAt(end - 1) == '\r'?end - 1:end);
         }

         start = end + 1;
      }

      return lines;
   }

   // Every whole number in the text, in order. Anything that is not a digit or a minus separates.
   public static int[] parseInts(String text) {
      int[] values = new int[text.length() / 2 + 1];
      int count = 0;
      int i = 0;
      while(i < text.length()) {
         boolean negative = text.charAt(i) == '-';
         int digit = negative?i + 1:i;
         if(digit < text.length() && Character.isDigit(text.charAt(digit))) {
            int value = 0;
            for(i = digit; i < text.length() && Character.isDigit(text.charAt(i)); ++i) {
               value = value * 10 + (text.charAt(i) - '0');
            }

            values[count++] = negative?-value:value;
         } else {
            ++i;
         }
      }

      int[] result = new int[count];
      System.arraycopy(values, 0, result, 0, count);
      return result;
   }

   public static int sin(int degrees) {
      return (int)Math.floor(Math.sin(Math.toRadians(degrees)) * 10000.0 + 0.5);
   }

   public static int cos(int degrees) {
      return sin(degrees + 90);
   }
}
