package welroren.secsignersigg;

import java.util.LinkedHashMap;
import java.util.Map;

import welroren.bo.OrgConfig;
import welroren.bo.OrgThemeImage;

/** A theme logo as the pages show it: type, file name and the URL it is served at. */
public final class LogoDetailsMapper {

   private LogoDetailsMapper() {
   }

   public static Map<String, Object> toDetails(OrgThemeImage logo, OrgConfig config) {
      Map<String, Object> details = new LinkedHashMap<>();
      details.put("type", logo.getType());
      details.put("fileName", logo.getFileName());
      String base = config != null && config.getBaseUrl() != null ? config.getBaseUrl()
            : AppContext.getInstance().getSetting("server.baseUrl");
      details.put("url", base + "/theme/" + logo.getOrgId() + "/" + logo.getFileName());
      return details;
   }
}
