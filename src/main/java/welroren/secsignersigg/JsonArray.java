/*
 * Ordered JSON array node holding child nodes under a parent. Its typed accessors cast one element
 * to an object, array or scalar and throw JsonTypeException on a mismatch. The list converters
 * walk all items and either turn them into plain Java values (maps, nested lists, scalars) or
 * require every element to be of one kind. Those converters fail at the first element of another
 * kind and report its index. toString joins the elements with ", " inside brackets.
 */
package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonArray extends JsonNode implements Iterable<JsonNode> {

   private List<JsonNode> items = new ArrayList<>();

   public JsonArray(JsonNode parent) {

      super(parent);
   }

   public int size() {

      return items.size();
   }

   @Override
   public Iterator<JsonNode> iterator() {

      return items.iterator();
   }

   public JsonObjectNode getObject(int index) throws JsonTypeException {

      // getNode delegates to List.get, so an index out of range throws IndexOutOfBoundsException,
      // not JsonTypeException.
      JsonNode value = getNode(index);
      if (value instanceof JsonObjectNode) {
         return (JsonObjectNode) value;
      }
      throw new JsonTypeException("The object at the index '" + index
              + "'  is not of type 'JSONObjectValue'.");
   }

   public JsonArray getArray(int index) throws JsonTypeException {

      JsonNode value = getNode(index);
      if (value instanceof JsonArray) {
         return (JsonArray) value;
      }
      throw new JsonTypeException("The object at the index '" + index
              + "'  is not of type 'JSONArrayValue'.");
   }

   public JsonScalarNode getScalar(int index) throws JsonTypeException {

      JsonNode value = getNode(index);
      if (value instanceof JsonScalarNode) {
         return (JsonScalarNode) value;
      }
      throw new JsonTypeException(
              "The object at the index '" + index + "'  is not of type 'JSONValue'.");
   }

   public JsonNode getNode(int index) {
      return items.get(index);
   }

   protected void add(JsonNode node) {

      items.add(node);
   }

   public void addAll(JsonArray array) {

      // Adds references, not copies: the same node objects then sit in both arrays.
      items.addAll(array.getItems());
   }

   /**
    * Returns the backing list itself, so changes made through it alter this array.
    */
   public List<JsonNode> getItems() { return items; }

   /**
    * Recurses through nested arrays; every element that is neither an object nor an array is cast
    * to JsonScalarNode, so any other JsonNode subtype would raise ClassCastException.
    */
   public List<Object> toRawList() {

      if (items == null) {
         return null;
      }
      final List<Object> ret = new ArrayList<>(items.size());
      for (JsonNode n : items) {
         if (n instanceof JsonObjectNode) {
            ret.add(((JsonObjectNode) n).getMap());
         } else if (n instanceof JsonArray){
            ret.add(((JsonArray) n).toRawList());
         } else {
            ret.add(((JsonScalarNode)n).getValue());
         }
      }
      return ret;
   }

   public List<Map<String, Object>> getObjectList() throws JsonTypeException {

      if (items == null) {
         return null;
      }
      final List<Map<String, Object>> ret = new ArrayList<>(items.size());
      // The counter exists only to name the failing position in the exception message.
      int i = 0;
      for (JsonNode n : items) {
         if (n instanceof JsonObjectNode) {
            ret.add(((JsonObjectNode) n).getMap());
         } else {
            throw new JsonTypeException("The object at the index '" + i
                    + "'  is not of type 'JSONObjectValue'.");
         }
         i++;
      }

      return ret;
   }

   public List<String> getStringList() throws JsonTypeException {

      if (items == null) {
         return null;
      }
      final List<String> ret = new ArrayList<>(items.size());
      int i = 0;
      for (JsonNode n : items) {
         if (n instanceof JsonScalarNode) {
            JsonScalarNode pv = (JsonScalarNode) n;
            // Null scalar values stay null instead of becoming the text "null"; elements 1, null
            // and "a" give "1", null and "a".
            if (pv.getValue() == null) {
               ret.add(null);
            } else {
               ret.add(String.valueOf(pv.getValue()));
            }
         } else {
            throw new JsonTypeException(
                    "The object at the index '" + i + "'  is not of type 'JSONValue'.");
         }
         i++;
      }

      return ret;
   }

   public List<Long> getLongList() throws JsonTypeException {

      if (items == null) {
         return null;
      }
      final List<Long> ret = new ArrayList<>(items.size());
      int i = 0;
      for (JsonNode n : items) {
         if (n instanceof JsonScalarNode) {
            // Conversion of each value is left to JsonScalarNode.getLong; a non-scalar element
            // stops the whole conversion.
            ret.add(((JsonScalarNode) n).getLong());
         } else {
            throw new JsonTypeException(
                    "The object at the index '" + i + "'  is not of type 'JSONValue'.");
         }
         i++;
      }

      return ret;
   }

   public List<Float> getFloatList() throws JsonTypeException {

      if (items == null) {
         return null;
      }
      final List<Float> ret = new ArrayList<>(items.size());
      int i = 0;
      for (JsonNode n : items) {
         if (n instanceof JsonScalarNode) {

            // As with getLongList, the number conversion belongs to JsonScalarNode.getFloat.
            ret.add(((JsonScalarNode) n).getFloat());
         } else {
            throw new JsonTypeException(
                    "The object at the index '" + i + "'  is not of type 'JSONValue'.");
         }
         i++;
      }

      return ret;
   }

   @Override
   public String toString() {

      final StringBuilder sb = new StringBuilder();
      sb.append("[");
      final Iterator<JsonNode> iter = items.iterator();
      while (iter.hasNext()) {
         final JsonNode n = iter.next();
         sb.append(n);
         if (iter.hasNext()) {
            sb.append(", ");
         }
      }
      // The closing bracket is followed by a line break, so two elements print as "[a, b]" and
      // then a newline, including when the array is nested.
      sb.append("]\n");
      return sb.toString();
   }


}
