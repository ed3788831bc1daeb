/*
 * Request-scoped PromptMessage repository on the ID server. The base class executes its queries
 * over the injected connection, builds empty entities with createEntity and maps results through
 * PromptMessageResponseReader.
 */
package welroren.secsignersigg;

import java.sql.Connection;

import welroren.ai.bo.PromptMessage;

@RepositoryScope(serverType = ServerType.IDSERVER, scopeType = ScopeType.REQUEST)
public class PromptMessageRepository extends BaseRepository<PromptMessage> implements PromptMessageDao {
    @Inject
    private Connection connection;

    @Override
    protected ResponseReader<PromptMessage> getResponseReader() {
        return DaoFactory.get(PromptMessageResponseReader.class);
    }

    @Override
    protected PromptMessage createEntity() {
        return new PromptMessage();
    }

    @Override
    protected Connection getConnection() {
        return connection;
    }
}
