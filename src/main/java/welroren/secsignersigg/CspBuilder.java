/*
 * Directives pile up in call order through chained add calls, and build returns them as a list of
 * CspDirective records.
 */
package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.List;

/** Collects the directives of a page's Content-Security-Policy. */
public class CspBuilder {

   private final List<CspDirective> directives = new ArrayList<>();

   public CspBuilder add(String name, String value) {
      directives.add(new CspDirective(name, value));
      return this;
   }

   public List<CspDirective> build() {
      // A fresh copy, so later add calls leave an already built list unchanged.
      return new ArrayList<>(directives);
   }
}
