package welroren.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A language the program offers: its two-letter code and its name. */
public class Language extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private String code;

   @Override
   public String[] defAttributes() {
      return new String[] { "Code", "Name" };
   }

   public String getCode() {
      return code;
   }

   public void setCode(String code) {
      this.code = code;
   }
}
