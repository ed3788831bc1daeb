package welroren.secsignersigg;

import java.util.LinkedHashSet;
import java.util.Set;

/** The identity card attributes an eID verification asks for (e.g. GivenNames, FamilyNames). */
public class EidRequestAttributes {

   private final Set<String> names = new LinkedHashSet<>();

   public EidRequestAttributes add(String name) {
      names.add(name);
      return this;
   }

   public Set<String> getNames() {
      return names;
   }

   @Override
   public String toString() {
      return names.toString();
   }
}
