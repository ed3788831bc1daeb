package welroren.secsignersigg;

import java.awt.image.BufferedImage;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Draws QR codes with ZXing: the text as UTF-8, error correction level M, the smallest version
 * that holds it; 4 pixels a module with a quiet zone of 4 modules.
 */
public final class QrCodeGenerator {

   private static final int SCALE = 4;
   private static final int BORDER = 4;

   private QrCodeGenerator() {
   }

   /** The QR code of the text as an image (black on white). */
   public static BufferedImage generate(String text) {
      BitMatrix modules;
      try {
         // one pixel a module, quiet zone included
         modules = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8",
               EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M, EncodeHintType.MARGIN, BORDER));
      } catch (WriterException e) {
         throw new IllegalArgumentException("Text too long for a QR code: " + e.getMessage(), e);
      }
      BufferedImage image = new BufferedImage(modules.getWidth() * SCALE, modules.getHeight() * SCALE, BufferedImage.TYPE_BYTE_BINARY);
      for (int y = 0; y < image.getHeight(); y++) {
         for (int x = 0; x < image.getWidth(); x++) {
            image.setRGB(x, y, modules.get(x / SCALE, y / SCALE) ? 0xFF000000 : 0xFFFFFFFF);
         }
      }
      return image;
   }
}
