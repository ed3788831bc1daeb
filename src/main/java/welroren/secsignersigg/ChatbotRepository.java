/*
 * Request-scoped Chatbot repository on the ID server. The base class runs queries over the
 * injected connection, builds entities through createEntity and reads results with
 * ChatbotResponseReader, and ChatbotDao adds the id-based delete helpers.
 */
package welroren.secsignersigg;

import java.sql.Connection;

import welroren.ai.bo.Chatbot;

@RepositoryScope(serverType = ServerType.IDSERVER, scopeType = ScopeType.REQUEST)
public class ChatbotRepository extends BaseRepository<Chatbot> implements ChatbotDao {
    @Inject
    private Connection connection;

    @Override
    protected ResponseReader<Chatbot> getResponseReader() {
        return DaoFactory.get(ChatbotResponseReader.class);
    }

    @Override
    protected Chatbot createEntity() {
        return new Chatbot();
    }

    @Override
    protected Connection getConnection() {
        return connection;
    }
}
