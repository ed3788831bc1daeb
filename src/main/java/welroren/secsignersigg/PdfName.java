/*
 * Holds a PDF name as plain characters. The constructor turns #xx escapes into characters, and
 * write escapes them again when it outputs the name. Equality and hashing use only the decoded
 * text, so an escaped spelling and a plain spelling of the same name are equal. Instances never
 * change, so copy returns this.
 */
package welroren.secsignersigg;

/** A PDF name; toString() gives it without the slash. */
public class PdfName extends PdfObject {
   private final String name;

   /** encoded: the text still holds #xx escapes as written in a file. */
   public PdfName(String name, boolean encoded) {
      if (encoded && name.indexOf('#') >= 0) {
         StringBuilder sb = new StringBuilder();
         for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // A '#' is decoded only when two characters follow it, so a trailing "#" or "#4" stays
            // literal. Otherwise "A#20B" becomes "A B". Characters that are not hex digits make
            // parseInt throw NumberFormatException.
            if (c == '#' && i + 2 < name.length()) {
               sb.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
               i += 2;
            } else {
               sb.append(c);
            }
         }
         name = sb.toString();
      }
      this.name = name;
   }

   public String getName() {
      return name;
   }

   @Override
   public PdfName copy() {
      return this;
   }

   @Override
   void write(StringBuilder out) {
      out.append('/');
      for (char c : name.toCharArray()) {
         if (c < 0x21 || c > 0x7E || "#()<>[]{}/%".indexOf(c) >= 0) {
            // Delimiters, whitespace and non-printing characters are written as #XX, so a space
            // becomes #20. For a char above 0xFF, only its low byte is kept.
            out.append('#').append(String.format("%02X", c & 0xFF));
         } else {
            out.append(c);
         }
      }
   }

   @Override
   public String toString() {
      return name;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof PdfName && ((PdfName) o).name.equals(name);
   }

   @Override
   public int hashCode() {
      return name.hashCode();
   }
}
