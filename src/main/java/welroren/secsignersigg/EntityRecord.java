package welroren.secsignersigg;

/** A business object to be assigned to an organisation (EntityAssigner). */
public class EntityRecord {

   private final LoginSettingEntity entity;

   public EntityRecord(LoginSettingEntity entity) {
      this.entity = entity;
   }

   public LoginSettingEntity getEntity() {
      return entity;
   }
}
