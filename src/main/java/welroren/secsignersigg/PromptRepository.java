package welroren.secsignersigg;

import java.sql.Connection;

import welroren.ai.bo.Prompt;

/**
 * Request-scoped Prompt repository on the ID server. The base class gets the injected connection
 * and PromptReader.
 */
@RepositoryScope(serverType = ServerType.IDSERVER, scopeType = ScopeType.REQUEST)
public class PromptRepository extends BaseRepository<Prompt> implements PromptDao {
    @Inject
    private Connection connection;

    @Override
    protected ResponseReader<Prompt> getResponseReader() {
        return DaoFactory.get(PromptReader.class);
    }

    @Override
    protected Prompt createEntity() {
        return new Prompt();
    }

    @Override
    protected Connection getConnection() {
        return connection;
    }
}
