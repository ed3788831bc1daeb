/*
 * Binds the generic BaseRepository to ExternalUser: it supplies fresh ExternalUser objects to both
 * the reader and the repository and returns the injected request connection, so queries run on
 * that connection. findByExample simply delegates to findAll.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.util.List;

import welroren.user.bo.ExternalUser;

/** Request-scoped repository of the external users (table ExternalUser) on the request's connection. */
@RepositoryScope(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class ExternalUserDao extends BaseRepository<ExternalUser> {

   @Inject
   private Connection connection;

   @Override
   protected ResponseReader<ExternalUser> getResponseReader() {
      // A new reader is built on each call, using the shared AppContext instance.
      return new ResponseReader<ExternalUser>(AppContext.getInstance(), new ReaderOptions()) {
         @Override
         protected ExternalUser createEmptyEntity() {
            return new ExternalUser();
         }
      };
   }

   @Override
   protected ExternalUser createEntity() {
      return new ExternalUser();
   }

   @Override
   protected Connection getConnection() {
      return connection;
   }

   public List<ExternalUser> findByExample(ExternalUser example) throws RepositoryException {
      return findAll(example);
   }
}
