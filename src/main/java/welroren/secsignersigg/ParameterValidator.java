package welroren.secsignersigg;

import java.util.Locale;
import java.util.Map;

import welroren.bo.BoErrorType;

/**
 * Checks text parameters that pages show: each named one, when present, must be text without
 * markup ('&lt;' or '&gt;') and must not be a script URL.
 */
public final class ParameterValidator {

   private ParameterValidator() {
   }

   public static void validate(Map<?, ?> parameters, String... names) throws ValidationException {
      for (String name : names) {
         Object value = parameters.get(name);
         if (value == null) {
            continue;
         }
         String text = value.toString();
         if (!(value instanceof String) || text.indexOf('<') >= 0 || text.indexOf('>') >= 0
               || text.trim().toLowerCase(Locale.ROOT).startsWith("javascript:")) {
            throw new ValidationException(parameters, name, BoErrorType.INVALID);
         }
      }
   }
}
