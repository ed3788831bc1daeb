package welroren.secsignersigg;

/** Annotation flags (/F) a field's widget gets. */
public enum FieldFlags {
   PRINT(4), LOCK(128);

   private final int value;

   FieldFlags(int value) {
      this.value = value;
   }

   public int getValue() {
      return value;
   }
}
