package welroren.mobile.portal.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** The state of a shared access (SharedAccessId) for one of its receivers. */
public class SharedAccessState extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "sharedAccessId" };

   private Long sharedAccessId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getSharedAccessId() {
      return sharedAccessId;
   }

   public void setSharedAccessId(Long sharedAccessId) {
      this.sharedAccessId = sharedAccessId;
   }
}
