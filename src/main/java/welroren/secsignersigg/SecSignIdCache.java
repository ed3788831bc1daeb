package welroren.secsignersigg;

import java.util.HashMap;
import java.util.Map;

import welroren.mobile.bo.SecSignID;

/** SecSign IDs already loaded, by user id and by name within their organisation. */
public class SecSignIdCache {

   private final Map<String, SecSignID> byId = new HashMap<>();
   private final Map<String, SecSignID> byName = new HashMap<>();

   public SecSignID getById(Long userId, Long orgId) {
      return byId.get(orgId + "/" + userId);
   }

   public SecSignID getByName(String name, Long orgId) {
      return byName.get(orgId + "/" + name);
   }

   /** Keeps the SecSign ID; null is ignored. */
   public void put(SecSignID secSignId) {
      if (secSignId == null) {
         return;
      }
      byId.put(secSignId.getOrgId() + "/" + secSignId.getUserId(), secSignId);
      byName.put(secSignId.getOrgId() + "/" + secSignId.getName(), secSignId);
   }
}
