/*
 * Implements EntityHandler by building a fresh EntityAssigner or EntityRemover on each call from
 * the injected AppContext and running it on the injected request-scoped Connection.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

@ServiceComponent (server = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class EntityHandlerImpl implements EntityHandler {

  @Inject
  private AppContext appContext;
  
  @Inject
  private Connection connection;
  
  @Override
  public void assignEntity(@NotNull Long orgId, EntityRecord entityRecord) {
    final EntityAssigner assigner = new EntityAssigner(appContext);
    // The single record is wrapped in a one-element immutable list to match the list argument the
    // assigner takes.
    assigner.assign(orgId, Collections.singletonList(entityRecord), connection);
  }
  
  @Override
  public void removeEntity(@NotNull EntityKey entityKey) {
    final EntityRemover remover = new EntityRemover(appContext);
    remover.remove(entityKey, connection);
  }
}
