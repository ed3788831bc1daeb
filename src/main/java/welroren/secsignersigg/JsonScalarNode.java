/*
 * Holds one parsed value (String, Long, Double, Boolean or null) with its parent; the getters
 * convert it on demand.
 */
package welroren.secsignersigg;

/** A JSON string, number, boolean or null. Integers are Long, fractions Double. */
public class JsonScalarNode extends JsonNode {

   private final Object value;

   public JsonScalarNode(JsonNode parent, Object value) {
      super(parent);
      this.value = value;
   }

   public Object getValue() {
      return value;
   }

   public String getText() {
      return value == null ? null : String.valueOf(value);
   }

   public Long getLong() {
      if (value == null) {
         return null;
      }
      // A number is truncated by longValue, e.g. 2.9 gives 2; any other value is parsed from its
      // text and throws NumberFormatException if that is not an integer.
      return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
   }

   public Float getFloat() {
      if (value == null) {
         return null;
      }
      return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString());
   }

   public boolean getBoolean() {
      // A null value gives false; text counts as true only if it equals "true", ignoring case.
      return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
   }

   @Override
   public String toString() {
      return value instanceof String ? JsonMapper.toJson(value) : String.valueOf(value);
   }
}
