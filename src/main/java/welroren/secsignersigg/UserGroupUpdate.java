package welroren.secsignersigg;

/** A change of a user's group memberships: the user and the names of the groups to be in. */
public class UserGroupUpdate {

   private long userId;
   private String[] groupNames = new String[0];

   public long getUserId() {
      return userId;
   }

   public void setUserId(long userId) {
      this.userId = userId;
   }

   public String[] getGroupNames() {
      return groupNames;
   }

   public void setGroupNames(String[] groupNames) {
      this.groupNames = groupNames;
   }

   /** The same as setUserId (the user the SecSign ID belongs to). */
   public void setSecSignIdDbId(long userId) {
      setUserId(userId);
   }
}
