package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.filter.FilterFactory;

/** Decodes stream data with one PDF filter (full or inline-image short name) through PDFBox. */
public final class StreamFilters {

   private StreamFilters() {
   }

   /** params holds the decode parameters (Predictor, Columns, K, ...) directly, or is null. */
   public static byte[] decode(byte[] data, String filter, PdfDictionary params) throws IOException {
      COSDictionary dict = new COSDictionary();
      if (params != null) {
         COSDictionary parms = new COSDictionary();
         for (Map.Entry<String, PdfObject> e : params.entries.entrySet()) {
            if (e.getValue() instanceof PdfInteger) {
               parms.setInt(e.getKey(), ((PdfInteger) e.getValue()).intValue());
            }
         }
         dict.addAll(parms);
         dict.setItem(COSName.DECODE_PARMS, parms);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      FilterFactory.INSTANCE.getFilter(filter.startsWith("/") ? filter.substring(1) : filter)
            .decode(new ByteArrayInputStream(data), out, dict, 0);
      return out.toByteArray();
   }
}
