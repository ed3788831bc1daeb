/*
 * Compresses a byte array in one call with java.util.zip.Deflater at the level given to the
 * constructor, or at the default level if none is given. Output is drained through a 2 KB buffer
 * until the deflater reports finished. If an exception occurs it is logged, and the output
 * gathered so far is returned.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class DeflateCompressor extends Compressor {

   private int level;

   public DeflateCompressor() {

      this(Deflater.DEFAULT_COMPRESSION);
   }

   public DeflateCompressor(int level) {

      this.level = level;
   }

   public byte[] compress(byte[] input) {

      Deflater deflater = new Deflater();
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      deflater.setLevel(level);
      deflater.setInput(input);
      // Without finish() the deflater never reports finished, and the drain loop would not end.
      deflater.finish();
      try {
         byte[] buffer = new byte[2048];
         while (deflater.finished() == false) {
            int n = deflater.deflate(buffer);
            out.write(buffer, 0, n);
         }
         out.close();
      } catch (Exception e) {
         Logger.logError("TIFF deflater failed: " + e.getMessage());
         Logger.logException(e);
      }
      deflater.reset();
      deflater.end();
      return out.toByteArray();
   }
}
