package welroren.secsignersigg;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A JSON object; its members keep their order. */
public class JsonObjectNode extends JsonNode {

   private final Map<String, JsonNode> members = new LinkedHashMap<>();

   public JsonObjectNode(JsonNode parent) {
      super(parent);
   }

   void put(String key, JsonNode value) {
      members.put(key, value);
   }

   public boolean has(String key) {
      return members.containsKey(key);
   }

   /** The raw value: Long, Double, String, Boolean, null, or a Map or List for nested nodes. */
   public Object get(String key) {
      return toRaw(members.get(key));
   }

   /** The value as text; numbers and booleans come back as their text, a missing key as null. */
   public String getString(String key) {
      Object value = get(key);
      return value == null ? null : String.valueOf(value);
   }

   public JsonScalarNode getValue(String key) {
      JsonNode node = members.get(key);
      return node instanceof JsonScalarNode ? (JsonScalarNode) node : null;
   }

   public JsonArray getArray(String key) throws JsonTypeException {
      JsonNode node = members.get(key);
      if (node == null || node instanceof JsonArray) {
         return (JsonArray) node;
      }
      throw new JsonTypeException("The value of '" + key + "' is not of type 'JSONArrayValue'.");
   }

   public JsonObjectNode getObject(String key) throws JsonTypeException {
      JsonNode node = members.get(key);
      if (node == null || node instanceof JsonObjectNode) {
         return (JsonObjectNode) node;
      }
      throw new JsonTypeException("The value of '" + key + "' is not of type 'JSONObjectValue'.");
   }

   /** The objects of the "documents" array (none if it is missing); other values are refused unchecked. */
   public List<Map<String, Object>> getDocuments() {
      try {
         JsonArray documents = getArray("documents");
         return documents == null ? List.of() : documents.getObjectList();
      } catch (JsonTypeException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }

   /** The members as plain Java values, nested objects as maps and arrays as lists. */
   public Map<String, Object> getMap() {
      Map<String, Object> map = new LinkedHashMap<>();
      members.forEach((k, v) -> map.put(k, toRaw(v)));
      return map;
   }

   public Map<String, Object> toMap() {
      return getMap();
   }

   private static Object toRaw(JsonNode node) {
      if (node instanceof JsonObjectNode) {
         return ((JsonObjectNode) node).getMap();
      }
      if (node instanceof JsonArray) {
         return ((JsonArray) node).toRawList();
      }
      return node == null ? null : ((JsonScalarNode) node).getValue();
   }

   @Override
   public String toString() {
      return JsonMapper.toJson(getMap());
   }
}
