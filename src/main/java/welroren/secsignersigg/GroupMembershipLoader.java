package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;
import java.util.stream.Collectors;

import welroren.user.bo.UserGroup;

/** Reads the groups a user is a member of. */
public class GroupMembershipLoader {

   public GroupMembershipLoader(AppContext appContext, ReaderOptions options) {
   }

   /** The ids of the user's groups. */
   public Set<Long> loadGroups(Long userId, Connection conn) throws SQLException {
      return new UserGroupDao().getUserGroups(userId, false, false, conn).stream().map(UserGroup::getId)
            .collect(Collectors.toSet());
   }
}
