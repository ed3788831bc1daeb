package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A type of e-mail (or SMS) pattern, e.g. 2 "lock SecSign ID"; its id is the pattern type id. */
public class EMailPttrnType extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "name", "patternName" };

   private String patternName;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Integer getPatternTypeId() {
      return getId() == null ? null : getId().intValue();
   }

   public void setPatternTypeId(Integer patternTypeId) {
      setId(patternTypeId == null ? null : patternTypeId.longValue());
   }

   /** The name the type's patterns are stored under. */
   public String getPatternName() {
      return patternName;
   }

   public void setPatternName(String patternName) {
      this.patternName = patternName;
   }
}
