package welroren.secsignersigg;

/** A right of a service: a permission name. */
public class ServiceRight {

   private final String name;

   public ServiceRight(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
