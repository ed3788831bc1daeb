package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.IdProfile;

/** Finds the identification profiles (names, e-mail...) of SecSign IDs. */
@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class IdProfileService {

   @Inject
   private AppContext appContext;

   @Inject
   private Connection connection;

   /** The SecSign ID's profile; an empty profile if it has none. */
   public IdProfile findProfile(SecSignID secSignId) throws ConflictException {
      IdProfile example = new IdProfile();
      example.setSecSignId(secSignId);
      try {
         List<IdProfile> found = EntityAssigner.readerFor(appContext, IdProfile.class).selectByExample(example, connection);
         return found.isEmpty() ? new IdProfile() : found.get(0);
      } catch (SQLException e) {
         throw new ConflictException("Cannot read the profile of " + secSignId.getUserName(), e);
      }
   }
}
