package welroren.secsignersigg;

import java.util.LinkedHashMap;
import java.util.Map;

/** Theme colours by key; colours added first win over later ones of the same key. */
public class ColorMap extends LinkedHashMap<String, String> {

   private static final long serialVersionUID = 1L;

   public void addColors(Map<String, String> colors) {
      colors.forEach(this::putIfAbsent);
   }
}
