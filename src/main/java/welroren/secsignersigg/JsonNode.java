package welroren.secsignersigg;

/** A node of a parsed JSON document: an object, an array or a scalar. */
public abstract class JsonNode {

   /** The parent (the enclosing object or array, null for the root) is not kept. */
   public JsonNode(JsonNode parent) {
   }
}
