/*
 * Request-scoped LlmProvider repository on the ID server. The base class runs its queries over the
 * injected connection, creates entities through createEntity and reads rows with
 * LlmProviderResponseReader, and LlmProviderDao adds the id-based deletes.
 */
package welroren.secsignersigg;

import java.sql.Connection;

import welroren.ai.bo.LlmProvider;

@RepositoryScope(serverType = ServerType.IDSERVER, scopeType = ScopeType.REQUEST)
public class LlmProviderRepository extends BaseRepository<LlmProvider> implements LlmProviderDao {
    @Inject
    private Connection connection;

    @Override
    protected ResponseReader<LlmProvider> getResponseReader() {
        return DaoFactory.get(LlmProviderResponseReader.class);
    }

    @Override
    protected LlmProvider createEntity() {
        return new LlmProvider();
    }

    @Override
    protected Connection getConnection() {
        return connection;
    }
}
