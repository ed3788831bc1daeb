/*
 * Turns a BufferedImage into PNG bytes in memory with ImageIO; the class offers only this static
 * helper.
 */
package welroren.secsignersigg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Images as PNG. */
public final class PngEncoder {

   /**
    * Private, so the class is never instantiated.
    */
   private PngEncoder() {
   }

   public static byte[] encode(BufferedImage image) throws IOException {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(image, "png", png);
      return png.toByteArray();
   }
}
