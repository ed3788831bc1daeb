package welroren.secsignersigg;

import java.util.LinkedHashMap;
import java.util.Map;

import welroren.bo.OrgThemeFont;

/** A theme font as the pages show it: type, family and file name. */
public final class FontDetailsMapper {

   private FontDetailsMapper() {
   }

   public static Map<String, Object> toDetails(OrgThemeFont font) {
      Map<String, Object> details = new LinkedHashMap<>();
      details.put("type", font.getType());
      details.put("family", font.getFamily());
      details.put("fileName", font.getFileName());
      return details;
   }
}
