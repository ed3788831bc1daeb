package welroren.secsignersigg;

import java.sql.Connection;

import welroren.mobile.bo.SecSignID;

/** What an authentication session does once its user has authenticated. */
public interface AuthSessionAction {

   String getDescription();

   void updateMobilePhoneNumber(SecSignID secSignId, AppContext appContext, UserIdDao userDao, Connection connection)
         throws SecSignIdNotFoundException;
}
