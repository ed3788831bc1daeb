package welroren.secsignersigg;

/** A node of a parsed JSON document: an object, an array or a scalar. */
public abstract class JsonNode {

   private final JsonNode parent;

   public JsonNode(JsonNode parent) {
      this.parent = parent;
   }

   public JsonNode getParent() {
      return parent;
   }
}
