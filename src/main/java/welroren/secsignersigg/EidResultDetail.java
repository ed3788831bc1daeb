package welroren.secsignersigg;

import java.util.LinkedHashMap;
import java.util.Map;

/** What an eID verification read from the identity card, by attribute name. */
public class EidResultDetail {

   private final Map<String, String> attributes = new LinkedHashMap<>();

   public Map<String, String> getAttributes() {
      return attributes;
   }
}
