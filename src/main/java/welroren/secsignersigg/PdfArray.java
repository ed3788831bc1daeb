/*
 * A PDF array of PdfObject items, filled by callers or by parse, shallow-copied by copy and
 * written in PDF syntax by write.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A PDF array. */
public class PdfArray extends PdfObject {
   final List<PdfObject> items = new ArrayList<>();

   public PdfArray() {
   }

   /** Parses a one-level array of names and numbers, such as an inline image's "[/AHx /Fl]". */
   public static PdfArray parse(byte[] text) {
      PdfArray array = new PdfArray();
      // Brackets become spaces and every '/' gets a space before it, so "[/AHx/Fl]" splits into
      // the names AHx and Fl, and "[0 0 170 50]" gives four PdfIntegers.
      String s = new String(text, StandardCharsets.ISO_8859_1).replaceAll("[\\[\\]]", " ");
      for (String token : s.replace("/", " /").trim().split("\\s+")) {
         if (token.startsWith("/")) {
            array.add(new PdfName(token.substring(1), true));
         } else if (token.matches("[+-]?\\d+")) {
            // A whole number too large for int makes parseInt throw NumberFormatException; other
            // tokens are parsed as reals, such as 1.5, and a word like true throws too.
            array.add(new PdfInteger(Integer.parseInt(token)));
         } else if (!token.isEmpty()) {
            array.add(new PdfReal(Double.parseDouble(token)));
         }
      }
      return array;
   }

   public int size() {
      return items.size();
   }

   public PdfObject get(int index) {
      return items.get(index);
   }

   public void add(PdfObject... values) {
      for (PdfObject v : values) {
         items.add(v);
      }
   }

   public boolean contains(PdfObject value) {
      return items.contains(value);
   }

   /** The text of the string and name entries, such as the field names of a lock dictionary. */
   public Collection<String> getStringValues() {
      List<String> values = new ArrayList<>();
      for (PdfObject o : items) {
         if (o instanceof PdfString) {
            values.add(((PdfString) o).getValue());
         } else if (o instanceof PdfName) {
            values.add(((PdfName) o).getName());
         }
      }
      return values;
   }

   @Override
   public PdfArray copy() {
      PdfArray copy = numbered(new PdfArray());
      // The new list holds the same item objects, not copies of them.
      copy.items.addAll(items);
      return copy;
   }

   @Override
   void write(StringBuilder out) {
      out.append('[');
      // Items are separated by single spaces, with none after the last.
      for (int i = 0; i < items.size(); i++) {
         if (i > 0) {
            out.append(' ');
         }
         writeValue(items.get(i), out);
      }
      out.append(']');
   }
}
