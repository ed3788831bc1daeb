/*
 * Wraps one page dictionary and reads inherited keys by checking the page first and then each
 * Parent in turn. The constructor fixes the MediaBox as a rectangle with its corners normalized.
 * The accessors read Rotate, Resources and Contents lazily and resolve references through the
 * dictionary's document.
 */
package welroren.secsignersigg;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;

/** One page: its dictionary, with Resources and MediaBox inherited from the page tree. */
public class PdfPage {
   private final PdfDictionary dict;
   private final Rectangle2D mediaBox;

   PdfPage(PdfDictionary dict) throws ParseException {
      this.dict = dict;
      PdfObject box = inherited("MediaBox");
      // This defaults to a 612 by 792 point page. Any entry that is missing or not a number keeps
      // its default, entry by entry.
      double[] v = {0, 0, 612, 792};
      for (int i = 0; box instanceof PdfArray && i < 4 && i < ((PdfArray) box).size(); i++) {
         v[i] = PdfReal.number(((PdfArray) box).get(i), v[i]);
      }
      // The corners may come in any order. For example, [612 792 0 0] gives x 0, y 0, width 612
      // and height 792.
      this.mediaBox = new Rectangle2D.Double(Math.min(v[0], v[2]), Math.min(v[1], v[3]),
            Math.abs(v[2] - v[0]), Math.abs(v[3] - v[1]));
   }

   private PdfObject inherited(String key) throws ParseException {
      PdfDictionary node = dict;
      // The limit of 64 levels stops a cycle of Parent links; after it the key counts as absent.
      for (int depth = 0; node != null && depth < 64; depth++) {
         PdfObject value = node.getResolved(key);
         if (value != null) {
            return value;
         }
         node = node.getAs("Parent", PdfDictionary.class);
      }
      return null;
   }

   public PdfDictionary getPageDictionary() {
      return dict;
   }

   /** The media box, in default user space. */
   public Rectangle2D getPageFormat() {
      return mediaBox;
   }

   /** The clockwise turn of the page for display: 0, 90, 180 or 270. */
   public int getRotation() throws ParseException {
      // Division truncates to a multiple of 90, and floorMod maps the result into 0 to 359. So -90
      // gives 270, 100 gives 90 and 450 gives 90.
      return Math.floorMod((int) PdfReal.number(inherited("Rotate"), 0) / 90 * 90, 360);
   }

   public float getHeight() {
      return (float) mediaBox.getHeight();
   }

   /** The lower edge of the media box. */
   public float getOffset() {
      return (float) mediaBox.getY();
   }

   public PdfDictionary getResources() throws ParseException {
      PdfObject res = inherited("Resources");
      // When Resources is absent or not a dictionary, this returns an empty dictionary of the same
      // document, so callers never get null.
      return res instanceof PdfDictionary ? (PdfDictionary) res : new PdfDictionary(dict.document);
   }

   /** The (first) content stream. */
   public PdfDictionary getContents() throws ParseException {
      PdfObject contents = dict.getResolved("Contents");
      if (contents instanceof PdfArray && ((PdfArray) contents).size() > 0) {
         // Array entries are usually references, so the first one is resolved here.
         contents = dict.document.resolve(((PdfArray) contents).get(0));
      }
      return contents instanceof PdfDictionary ? (PdfDictionary) contents : null;
   }

   /** All content streams, decoded and joined. */
   byte[] getContentBytes() throws ParseException {
      PdfObject contents = dict.getResolved("Contents");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // A single stream is wrapped in a new array so both forms share one loop. Any other value
      // yields no bytes.
      PdfArray parts = contents instanceof PdfArray ? (PdfArray) contents : new PdfArray();
      if (contents instanceof PdfDictionary) {
         parts.add(contents);
      }
      for (PdfObject part : parts.items) {
         PdfObject stream = dict.document.resolve(part);
         if (stream instanceof PdfDictionary && ((PdfDictionary) stream).getStreamBytes() != null) {
            out.writeBytes(((PdfDictionary) stream).getStreamBytes());
            // The newline between streams keeps the last token of one stream from joining the
            // first token of the next.
            out.write('\n');
         }
      }
      return out.toByteArray();
   }
}
