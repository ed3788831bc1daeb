package welroren.secsignersigg;

/** The key of one stored business object: its kind and id (EntityRemover). */
public class EntityKey {

   private final Class<? extends LoginSettingEntity> type;
   private final Long id;

   public EntityKey(Class<? extends LoginSettingEntity> type, Long id) {
      this.type = type;
      this.id = id;
   }

   public Class<? extends LoginSettingEntity> getType() {
      return type;
   }

   public Long getId() {
      return id;
   }
}
