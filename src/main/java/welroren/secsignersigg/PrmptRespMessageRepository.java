/*
 * Request-scoped PrmptRespMessage repository on the ID server. The base class executes its queries
 * over the injected connection, builds empty entities with createEntity and maps results through
 * PrmptRespMessageResponseReader.
 */
package welroren.secsignersigg;

import java.sql.Connection;

import welroren.ai.bo.PrmptRespMessage;

@RepositoryScope(serverType = ServerType.IDSERVER, scopeType = ScopeType.REQUEST)
public class PrmptRespMessageRepository extends BaseRepository<PrmptRespMessage> implements PrmptRespMessageDao {
    @Inject
    private Connection connection;

    @Override
    protected ResponseReader<PrmptRespMessage> getResponseReader() {
        return DaoFactory.get(PrmptRespMessageResponseReader.class);
    }

    @Override
    protected PrmptRespMessage createEntity() {
        return new PrmptRespMessage();
    }

    @Override
    protected Connection getConnection() {
        return connection;
    }
}
