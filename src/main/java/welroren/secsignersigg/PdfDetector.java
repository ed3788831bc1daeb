package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/** Tells PDF files by their header "%PDF-" (within the first 1024 bytes, as readers allow). */
public final class PdfDetector {

   private PdfDetector() {
   }

   public static boolean isPdf(byte[] content) {
      String head = new String(content, 0, Math.min(content.length, 1024), StandardCharsets.ISO_8859_1);
      return head.contains("%PDF-");
   }
}
