package welroren.secsignersigg;

/** The answer to a user id lookup: the user id, or null when no user was found. */
public class UserIdResult {

   private Long userId;

   public Long getUserId() {
      return userId;
   }

   public void setUserId(Long userId) {
      this.userId = userId;
   }
}
