package welroren.secsignersigg;

/** Selects the user (UserId row) that UserDao.deleteBySelector removes. */
public class UserIdSelector {

   private int userId;

   public int getUserId() {
      return userId;
   }

   public void setUserId(int userId) {
      this.userId = userId;
   }
}
