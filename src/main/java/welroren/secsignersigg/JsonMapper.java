/*
 * Turns Java values into JSON text: toJson fills one StringBuilder through write, which picks a
 * form by the value's type and calls itself for map values, collection and array items and a
 * LoginSettingEntity's data map. The key of the enclosing map entry travels down with each call,
 * so numbers inside a list under a key use that key's number format. quote escapes every string
 * written, map keys included.
 */
package welroren.secsignersigg;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/** Writes maps, collections, arrays and scalars as JSON text. */
public final class JsonMapper {

   private JsonMapper() {
   }

   public static String toJson(Object value) {
      return toJson(value, null);
   }

   /**
    * @param customTypeMap maps a key to the DecimalFormat pattern (a String or a DecimalFormat)
    *                      that writes that key's numbers
    */
   public static String toJson(Object value, Map<String, ?> customTypeMap) {
      StringBuilder sb = new StringBuilder();
      // The root value has no key, so a top-level number is never formatted, even with a format
      // map.
      write(sb, value, null, customTypeMap);
      return sb.toString();
   }

   public static String toJsonString(Object value) {
      return toJson(value);
   }

   private static void write(StringBuilder sb, Object value, String key, Map<String, ?> formats) {
      if (value == null) {
         sb.append("null");
      } else if (value instanceof Map) {
         sb.append('{');
         Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
         while (it.hasNext()) {
            Map.Entry<?, ?> e = it.next();
            quote(sb, String.valueOf(e.getKey()));
            sb.append(':');
            write(sb, e.getValue(), String.valueOf(e.getKey()), formats);
            // Commas go only between entries, so an empty map gives {} and there is no trailing
            // comma.
            if (it.hasNext()) {
               sb.append(',');
            }
         }
         sb.append('}');
      } else if (value instanceof Collection || value instanceof Object[]) {
         Iterable<?> items = value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
         sb.append('[');
         Iterator<?> it = items.iterator();
         while (it.hasNext()) {
            // Items keep the list's key, so {"sums":[1,2]} with the pattern "0.0" under "sums"
            // writes [1.0,2.0].
            write(sb, it.next(), key, formats);
            if (it.hasNext()) {
               sb.append(',');
            }
         }
         sb.append(']');
      } else if (value instanceof Number) {
         Object format = formats == null || key == null ? null : formats.get(key);
         if (format instanceof DecimalFormat) {
            sb.append(((DecimalFormat) format).format(value));
         } else if (format != null) {
            // A pattern string gets Locale.ROOT symbols, so the decimal separator stays a dot
            // whatever the default locale; "0.00" turns 3.5 into 3.50.
            sb.append(new DecimalFormat(format.toString(), DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value));
         } else {
            sb.append(value);
         }
      } else if (value instanceof Boolean) {
         sb.append(value);
      } else if (value instanceof byte[]) {
         // Byte arrays become quoted Base64 strings.
         quote(sb, java.util.Base64.getEncoder().encodeToString((byte[]) value));
      } else if (value instanceof LoginSettingEntity) {
         write(sb, ((LoginSettingEntity) value).toDataMap(), key, formats);
      } else {
         // Any other type, such as a character or an enum, is written as its quoted toString.
         quote(sb, value.toString());
      }
   }

   private static void quote(StringBuilder sb, String s) {
      sb.append('"');
      for (char c : s.toCharArray()) {
         switch (c) {
            case '"': sb.append("\\\""); break;
            case '\\': sb.append("\\\\"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            default:
               if (c < 0x20) {
                  sb.append(String.format("\\u%04x", (int) c));
               } else {
                  sb.append(c);
               }
         }
      }
      sb.append('"');
   }
}
