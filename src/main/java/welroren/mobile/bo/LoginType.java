package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/** A way of signing in; the table holds one row per type, the descriptions are fixed by id. */
public class LoginType extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] DESCRIPTIONS = { null, "Password", "SecSign ID", "Password and SecSign ID",
         "SMS one-time password and password", "TOTP and password", "SAML identity provider",
         "OpenID Connect identity provider", "eID" };

   @Override
   public String[] defAttributes() {
      return new String[] { "Name" };
   }

   /** The description of a login type id, or null for an unknown id. */
   public static String getDescription(int loginTypeId) {
      return loginTypeId > 0 && loginTypeId < DESCRIPTIONS.length ? DESCRIPTIONS[loginTypeId] : null;
   }
}
