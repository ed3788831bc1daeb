package welroren.secsignersigg;

import java.sql.Connection;

import welroren.ai.bo.PromptResponse;

/**
 * Request-scoped PromptResponse repository on the ID server. The base class gets the injected
 * connection and PromptResponseReader.
 */
@RepositoryScope(serverType = ServerType.IDSERVER, scopeType = ScopeType.REQUEST)
public class PromptResponseRepository extends BaseRepository<PromptResponse> implements PromptResponseDao {

   @Inject
   private Connection connection;

   @Override
   protected ResponseReader<PromptResponse> getResponseReader() {
      return DaoFactory.get(PromptResponseReader.class);
   }

   @Override
   protected PromptResponse createEntity() {
      return new PromptResponse();
   }

   @Override
   protected Connection getConnection() {
      return connection;
   }
}
