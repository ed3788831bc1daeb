/*
 * Writes a text field's value into its /V entry and marks the dictionary as updated for the
 * writer.
 */
package welroren.secsignersigg;

/** A text field (/FT /Tx). */
public class TextFormField extends FormField {

   TextFormField(PdfDictionary dict, String name) {
      super(dict, name);
   }

   public void setValue(PdfWriter writer, String value) {
      dict.put("V", new PdfString(value));
      writer.markUpdated(dict);
   }
}
