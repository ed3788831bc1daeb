/*
 * Assigns an entity record to an organization, or removes an entity by key.
 */
package welroren.secsignersigg;

import org.jetbrains.annotations.NotNull;

public interface EntityHandler {

  void assignEntity(@NotNull Long orgId, EntityRecord entityRecord);
  
  void removeEntity(@NotNull EntityKey entityKey);
}
