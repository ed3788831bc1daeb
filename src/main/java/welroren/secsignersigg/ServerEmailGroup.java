package welroren.secsignersigg;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The default e-mail group of the server's own e-mails (checked when server e-mails are enabled).
 * This part of the program ships no server e-mail pattern types, so the group holds none.
 */
class ServerEmailGroup extends DefaultEmailGroup {

   private static final Map<Integer, String> patternFileNames = Collections.emptyMap();

   /** The file names of the group's e-mail templates by pattern type id. */
   public static Map<Integer, String> getPatternFileNames() {
      return patternFileNames;
   }

   @Override
   protected Set<Integer> getPatternTypeIds() {
      return patternFileNames.keySet();
   }

   @Override
   protected String getGroupName() {
      return "Server Default EMail Group";
   }

   @Override
   protected String getGroupCode() {
      return "ServerDefaultEMailGroup";
   }

   @Override
   public int getGroupType() {
      return 1;
   }

   @Override
   protected MailSettings applyGroupSettings(MailSettings mailSettings) {
      mailSettings.setType(MailSettings.Type.SERVER);
      return mailSettings;
   }

   @Override
   protected MailSettings createSettings() {
      return new MailSettings();
   }
}
