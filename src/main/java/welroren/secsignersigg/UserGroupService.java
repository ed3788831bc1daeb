/*
 * Fetches user groups through a GenericUserGroup reader that EntityAssigner supplies at
 * construction. getGroup turns a missing row into a ConflictException with code 404, and
 * getUserGroup only delegates to it.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.GenericUserGroup;

/** The user groups. */
public class UserGroupService {

   private final ResponseReader<GenericUserGroup> reader;

   public UserGroupService(AppContext appContext, ReaderOptions options) {
      // The reader is built from the application context and the entity class alone.
      reader = EntityAssigner.readerFor(appContext, GenericUserGroup.class);
   }

   /** The group of that id (unknown: 404). */
   public GenericUserGroup getGroup(Long groupId, Connection conn) throws ConflictException, SQLException, DatabaseException {
      GenericUserGroup group = reader.selectById(groupId, conn);
      if (group == null) {
         throw new ConflictException("User group " + groupId + " not found", 404);
      }
      return group;
   }

   /** The same as getGroup. */
   public GenericUserGroup getUserGroup(Long groupId, Connection conn) throws ConflictException, SQLException, DatabaseException {
      return getGroup(groupId, conn);
   }
}
