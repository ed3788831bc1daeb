/*
 * Request-scoped workflow document repository on the ID server. Its queries run on the injected
 * connection, and results are read by FileEntryLoader rather than by a reader named after the
 * entity.
 */
package welroren.secsignersigg;

import java.sql.Connection;

@RepositoryScope(serverType = ServerType.IDSERVER, scopeType = ScopeType.REQUEST)
public class WorkflDocumentRepository
		extends BaseRepository<welroren.workflow.bo.WorkflDocument>
		implements WorkflDocumentDao {

	@Inject
	private Connection connection;

	@Override
	protected ResponseReader<welroren.workflow.bo.WorkflDocument> getResponseReader() {
		return DaoFactory.get(FileEntryLoader.class);
	}

	@Override
	protected welroren.workflow.bo.WorkflDocument createEntity() {
		return new welroren.workflow.bo.WorkflDocument();
	}

	@Override
	protected Connection getConnection() {
		return connection;
	}
}
