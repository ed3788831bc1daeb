/*
 * Applies a new mobile phone number once an authentication session of this kind has succeeded,
 * then mails the user about the change. updateMobilePhoneNumber first updates the IdProfile row
 * matching the SecSign ID and its user id. It sends the notification mail only if that update
 * succeeds. Each failure becomes a SecSignIdNotFoundException with code 10.
 */
package welroren.secsignersigg;

import java.sql.Connection;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.IdProfile;
import welroren.user.bo.UserId;

public class MobilePhoneChangeAction implements AuthSessionAction {

    private String newMobilePhoneNumber;

    public MobilePhoneChangeAction(String newMobilePhoneNumber) {
        this.newMobilePhoneNumber = newMobilePhoneNumber;
    }

    @Override
    public String getDescription() {
        return "Change Mobile Phone Number";
    }

    @Override
    public void updateMobilePhoneNumber(SecSignID secSignId, AppContext appContext, UserIdDao userDao, Connection connection)
            throws SecSignIdNotFoundException {
        Logger.debug("Updating mobile phone number for SecSign ID " + secSignId.getName()
                + " as the change phone number 2FA auth session was successfully authenticated.");

        /*
         * Here we change the mobile phone number of a user.
         */

        // 1. Let's change the mobile phone number
        try {
            IdProfileUpdater idProfileUpdater = new IdProfileUpdater(appContext, null);
            IdProfile updateObject = new IdProfile();
            updateObject.setMobilPhoneNr(newMobilePhoneNumber); // set the new number
            updateObject.setMobilPhoneNrVerifd(true); // immediately set verification as TRUE

            // The user row supplies the id that, together with the SecSign ID, selects the profile
            // row to update.
            UserId user = userDao.findBySecSignId(secSignId, connection);

            IdProfile whereObject = new IdProfile();
            whereObject.setSecSignId(secSignId);
            whereObject.setUserIdId(user.getId());

            long updateCount = idProfileUpdater.update(updateObject, whereObject, connection);
            // Exactly one profile row must change; zero or several raise an exception, which the
            // catch below wraps again, so its message carries both prefixes.
            if (updateCount != 1) {
                throw new SecSignIdNotFoundException("Could not update the mobile phone number because the "
                        + "idprofile update count was " + updateCount, 10);
            }
        } catch (Exception e) {
            throw new SecSignIdNotFoundException(
                    "Could not update the mobile phone number: " + e.getMessage(),
                    10,
                    e);
        }


        // 2. Send Notification mail
        Logger.debug("Sending Email Notification about changed mobile phone number to user.");
        try {
            // Reached only after the update succeeded; both SECSIGNID and USER_NAME receive the
            // ID's name, and template 59 is rendered in the ID's locale.
            NotificationMail
                    .forTemplate(59, secSignId.getLocale()).setRecipient(secSignId)
                    .addParameter("SECSIGNID", secSignId.getName())
                    .addParameter("USER_NAME", secSignId.getName())
                    .addParameter("MOBILE_PHONE_NUMBER", this.newMobilePhoneNumber)
                    .send(connection);
        } catch (SecSignIdNotFoundException | DatabaseException e) {
            throw new SecSignIdNotFoundException(
                    "Could not send mobile phone change confirmation mail: " + e.getMessage(),
                    10,
                    e);
        }
    }

}
