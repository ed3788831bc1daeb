package welroren.secsignersigg;

/** Text rendering modes (Tr) the renderer tells apart. */
public enum RenderMode {
   FILL(0), STROKE(1), FILL_STROKE(2), INVISIBLE(3);

   private final int value;

   RenderMode(int value) {
      this.value = value;
   }

   /** The mode of a Tr operand, or null for modes not listed. */
   public static RenderMode fromValue(int value) {
      for (RenderMode m : values()) {
         if (m.value == value) {
            return m;
         }
      }
      return null;
   }
}
