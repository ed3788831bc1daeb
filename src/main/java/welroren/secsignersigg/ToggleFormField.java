package welroren.secsignersigg;

import java.text.ParseException;

/** A button field with an on and an off state (radio buttons; checkboxes are a subclass). */
public class ToggleFormField extends FormField {

   ToggleFormField(PdfDictionary dict, String name) {
      super(dict, name);
   }

   /** The on state is the appearance name other than /Off, "Yes" when there is none. */
   public void setSelected(PdfWriter writer, boolean selected) {
      String on = "Yes";
      try {
         PdfDictionary ap = dict.getAs("AP", PdfDictionary.class);
         PdfDictionary normal = ap == null ? null : ap.getAs("N", PdfDictionary.class);
         for (String state : normal == null ? java.util.Set.<String>of() : normal.entries.keySet()) {
            if (!state.equals("Off")) {
               on = state;
            }
         }
      } catch (ParseException e) {
         Log.warn("Cannot read the appearances of field " + getName() + ": " + e.getMessage());
      }
      PdfName value = new PdfName(selected ? on : "Off", false);
      dict.put("V", value);
      dict.put("AS", value);
      writer.markUpdated(dict);
   }
}
