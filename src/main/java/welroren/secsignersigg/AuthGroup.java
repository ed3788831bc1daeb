package welroren.secsignersigg;

import java.util.Collections;
import java.util.List;

/** A group that grants a way to sign in; its members must also be in the required groups. */
public abstract class AuthGroup extends SigningGroup {

   protected AuthGroup(BuiltInUserGroup group, String titleCaption, String descCaption, String... endpoints) {
      super(group, titleCaption, descCaption, endpoints);
   }

   /** The ids of the login types the group needs; none by default. */
   protected List<Long> getRequiredGroupIds() {
      return Collections.emptyList();
   }
}
