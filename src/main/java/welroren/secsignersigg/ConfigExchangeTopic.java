package welroren.secsignersigg;

import welroren.bo.OrgConfig;
import welroren.user.bo.GroupTemplate;

/**
 * What the configuration exchange can export and import: each check box (within its topic)
 * stands for the organisation's rows of one table, which go into the archive as
 * &lt;checkbox name&gt;.json.
 */
public enum ConfigExchangeTopic {

   DASHBOARD_SETTINGS(1, 1, "ORGANISATION", "DASHBOARD_SETTINGS",
         "The base URL, names, title, logo and colours of the dashboard and login pages", OrgConfig.class, "orgId"),
   GROUP_TEMPLATES(2, 1, "USER_GROUPS", "GROUP_TEMPLATES",
         "The group templates with their names, descriptions and user groups", GroupTemplate.class, "name");

   private final int topicNumber;
   private final int checkboxNumber;
   private final String topicName;
   private final String checkboxName;
   private final String description;
   private final Class<? extends LoginSettingEntity> type;
   private final String mergeKey;

   ConfigExchangeTopic(int topicNumber, int checkboxNumber, String topicName, String checkboxName, String description,
         Class<? extends LoginSettingEntity> type, String mergeKey) {
      this.topicNumber = topicNumber;
      this.checkboxNumber = checkboxNumber;
      this.topicName = topicName;
      this.checkboxName = checkboxName;
      this.description = description;
      this.type = type;
      this.mergeKey = mergeKey;
   }

   public Integer getTopicNumber() {
      return topicNumber;
   }

   public Integer getCheckboxNumber() {
      return checkboxNumber;
   }

   public String getTopicName() {
      return topicName;
   }

   public String getCheckboxName() {
      return checkboxName;
   }

   public String getDescription() {
      return description;
   }

   /** The business object whose rows the check box exchanges. */
   Class<? extends LoginSettingEntity> getType() {
      return type;
   }

   /** The attribute that tells whether an organisation already has a row (merge keeps those). */
   String getMergeKey() {
      return mergeKey;
   }
}
