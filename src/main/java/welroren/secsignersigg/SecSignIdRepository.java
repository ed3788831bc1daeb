package welroren.secsignersigg;

import java.sql.Connection;

import welroren.mobile.bo.SecSignID;

/** Request-scoped repository of the sign-in names on the request's connection. */
@RepositoryScope(serverType = ServerType.IDSERVER, scopeType = ScopeType.REQUEST)
public class SecSignIdRepository extends BaseRepository<SecSignID> {

   @Inject
   private Connection connection;

   @Override
   protected ResponseReader<SecSignID> getResponseReader() {
      return DaoFactory.getDao(SecSignIdDao.class);
   }

   @Override
   protected SecSignID createEntity() {
      return new SecSignID();
   }

   @Override
   protected Connection getConnection() {
      return connection;
   }

   /** The SecSign ID of the user, or null. */
   public SecSignID findByUserId(Long userId) throws RepositoryException {
      SecSignID example = new SecSignID();
      example.setAttribute("userIdId", userId);
      return findFirst(example);
   }
}
