package welroren.secsignersigg;

import java.sql.Connection;

import welroren.workflow.bo.DocVecSigInfo;

/** Request-scoped DocVecSigInfo repository of the signature portal. */
@RepositoryScope(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class DocVecSigInfoRepository extends BaseRepository<DocVecSigInfo> implements DocVecSigInfoDao {

   @Inject
   private Connection connection;

   @Inject
   private AppContext appContext;

   @Override
   protected ResponseReader<DocVecSigInfo> getResponseReader() {
      return EntityAssigner.readerFor(appContext, DocVecSigInfo.class);
   }

   @Override
   protected DocVecSigInfo createEntity() {
      return new DocVecSigInfo();
   }

   @Override
   protected Connection getConnection() {
      return connection;
   }
}
