package welroren.secsignersigg;

import java.sql.Connection;

import welroren.workflow.bo.DocClassTmpSgn;

/** Request-scoped DocClassTmpSgn repository of the signature portal. */
@RepositoryScope(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class DocClassTmpSgnRepository extends BaseRepository<DocClassTmpSgn> implements DocClassTmpSgnDao {

   @Inject
   private Connection connection;

   @Inject
   private AppContext appContext;

   @Override
   protected ResponseReader<DocClassTmpSgn> getResponseReader() {
      return EntityAssigner.readerFor(appContext, DocClassTmpSgn.class);
   }

   @Override
   protected DocClassTmpSgn createEntity() {
      return new DocClassTmpSgn();
   }

   @Override
   protected Connection getConnection() {
      return connection;
   }
}
