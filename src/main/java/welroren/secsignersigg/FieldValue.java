package welroren.secsignersigg;

/** A value to fill into the form field of that name. */
public class FieldValue {
   private final String name;
   private final Object value;

   public FieldValue(String name, Object value) {
      this.name = name;
      this.value = value;
   }

   public String getName() {
      return name;
   }

   public Object getValue() {
      return value;
   }
}
