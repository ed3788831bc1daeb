package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One export or import of an organisation's configuration: the request's parameters (the
 * check boxes by name, and for an import the archive as Base64 under "contents"), who asked,
 * and the log of what was done.
 */
public class ConfigExchangeRequest {

   private final Map<String, Object> payload;
   private final String user;
   private final Long orgId;
   private final String info;
   private final StringBuilder log = new StringBuilder();

   public ConfigExchangeRequest(Map<String, Object> payload, boolean isImport, String user, Long orgId, String info) {
      this.payload = payload;
      this.user = user;
      this.orgId = orgId;
      this.info = info;
   }

   /** The topics whose check boxes the request ticks ("true" or "on"). */
   List<ConfigExchangeTopic> getSelectedTopics() {
      List<ConfigExchangeTopic> topics = new ArrayList<>();
      for (ConfigExchangeTopic topic : ConfigExchangeTopic.values()) {
         Object value = payload.get(topic.getCheckboxName());
         if (value != null && ("true".equalsIgnoreCase(value.toString()) || "on".equalsIgnoreCase(value.toString()))) {
            topics.add(topic);
         }
      }
      return topics;
   }

   Object getPayload(String name) {
      return payload.get(name);
   }

   public Long getOrgId() {
      return orgId;
   }

   void log(String line) {
      log.append(line).append('\n');
      Logger.info("Config exchange of org " + orgId + " by " + user + " (" + info + "): " + line);
   }

   /** What the exchange did, one line per step. */
   public String getLog() {
      return log.toString();
   }
}
