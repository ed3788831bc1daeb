package welroren.secsignersigg;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import welroren.pintan.bo.Pin;

/**
 * A built-in user group with the permission names (endpoints) it grants and whether the
 * program's features permit it (nothing here shows the group's name and captions).
 */
public abstract class SigningGroup {

   /** The permission names the group grants. */
   final Collection<String> endpoints;

   protected SigningGroup(BuiltInUserGroup group, String titleCaption, String descCaption, String... endpoints) {
      this.endpoints = Collections.unmodifiableSet(new LinkedHashSet<>(List.of(endpoints)));
   }

   /** Whether the program's features permit the group; a group without a feature gate always is. */
   protected boolean isPermitted(AppContext context) {
      return true;
   }

   /** PINs the group adds to its members' accounts; none by default. */
   protected List<Pin> getExtraPins(AppContext context) {
      return Collections.emptyList();
   }
}
