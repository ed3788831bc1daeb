package welroren.secsignersigg;

import java.util.Arrays;
import java.util.Collection;

/**
 * A built-in group: its user group, the caption ids of its title and description, the endpoint
 * (permission) names it grants, and whether the server's features permit it.
 */
public abstract class SigningGroup {

   protected final UserGroup2 group;
   protected final String titleCaption;
   protected final String descCaption;
   final Collection<String> endpoints;

   protected SigningGroup(UserGroup2 group, String titleCaption, String descCaption, String... endpoints) {
      this.group = group;
      this.titleCaption = titleCaption;
      this.descCaption = descCaption;
      this.endpoints = Arrays.asList(endpoints);
   }

   public UserGroup2 getGroup() {
      return group;
   }

   public Collection<String> getEndpoints() {
      return endpoints;
   }

   /** Whether the group is offered on this server. */
   protected abstract boolean isPermitted(AppContext context);
}
