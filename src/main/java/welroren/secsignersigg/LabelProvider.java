package welroren.secsignersigg;

import java.util.Map;

/** Resolves a label: a text id, or the text itself. */
public final class LabelProvider {

   private LabelProvider() {
   }

   /** The label's "name": its English text, or the label as given. */
   public static Map<String, Object> resolve(String label) {
      String text = LocalizationLookup.lookup(label, "en", null);
      return Map.of("name", text != null ? text : label);
   }
}
