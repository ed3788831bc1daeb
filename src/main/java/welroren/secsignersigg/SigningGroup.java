package welroren.secsignersigg;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import welroren.pintan.bo.Pin;

/**
 * A built-in user group with the permission names (endpoints) it grants and whether the
 * program's features permit it (the caption ids of its title and description are not kept).
 */
public abstract class SigningGroup {

   protected final UserGroup2 group;
   /** The permission names the group grants. */
   final Collection<String> endpoints;

   protected SigningGroup(UserGroup2 group, String titleCaption, String descCaption, String... endpoints) {
      this.group = group;
      this.endpoints = Collections.unmodifiableSet(new LinkedHashSet<>(List.of(endpoints)));
   }

   public UserGroup2 getGroup() {
      return group;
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
