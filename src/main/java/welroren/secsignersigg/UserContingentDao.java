/*
 * Looks up user contingents with the generic example-based reader. Each finder fills an example
 * entity with only the attribute to match and runs selectByExample. The shared first helper then
 * reduces the result list to one entity or null.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.UserContingent;

/** The user contingents (table UserContingent). */
public class UserContingentDao extends ResponseReader<UserContingent> {

   public UserContingentDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected UserContingent createEmptyEntity() {
      return new UserContingent();
   }

   public UserContingent findById(Long id, Connection conn) throws SQLException, DatabaseException {
      return selectById(id, conn);
   }

   /** The contingent whose admin is the SecSign ID of that username, or null. */
   public UserContingent findByUsername(String username, Connection conn) throws SQLException, DatabaseException {
      SecSignID admin = new SecSignID();
      admin.setUserName(username);
      UserContingent example = new UserContingent();
      // The join matches the contingent's admin column against the SecSign ID's secSignIdId, so
      // the user name filter applies to the joined SecSign ID and not to the contingent.
      example.addJoin(admin, new String[] { "admin" }, new String[] { "secSignIdId" });
      return first(selectByExample(example, conn));
   }

   /** The contingent the SecSign ID is the admin of, or null. */
   public UserContingent findBySecSignId(SecSignID secSignId, Connection conn) throws SQLException, DatabaseException {
      UserContingent example = new UserContingent();
      // The filter uses only the SecSign ID's database id, so secSignId must not be null.
      example.setAdmin(secSignId.getSecSignIdId());
      return first(selectByExample(example, conn));
   }

   private static UserContingent first(List<UserContingent> found) throws DatabaseException {
      // The labels feed the messages of extractSingle, and the false flag is handed to it
      // unchanged.
      return extractSingle(found, "user contingent", "of admin", false);
   }
}
