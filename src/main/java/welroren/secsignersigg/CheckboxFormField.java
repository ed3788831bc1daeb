package welroren.secsignersigg;

/** A checkbox (/FT /Btn, neither radio nor push button). */
public class CheckboxFormField extends ToggleFormField {

   CheckboxFormField(PdfDictionary dict, String name) {
      super(dict, name);
   }

   public void setChecked(PdfWriter writer, boolean checked) {
      setSelected(writer, checked);
   }
}
