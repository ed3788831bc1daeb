package welroren.secsignersigg;

/** A change of an organisation's configuration: whether its own entries were removed. */
public class ConfigChange {

   private final boolean removed;

   public ConfigChange(boolean removed) {
      this.removed = removed;
   }

   public boolean isRemoved() {
      return removed;
   }
}
