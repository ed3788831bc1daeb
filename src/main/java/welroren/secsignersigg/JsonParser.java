/*
 * Parses JSON text into a tree of nodes, each created with its parent, using one cursor (pos) over
 * the text that every read method advances. parse builds a parser, skips leading space and either
 * wraps a top-level array in a fresh root object under "array" or reads one value with no parent.
 * Afterwards the whole text must be consumed and the result must be an object. Syntax errors come
 * out as JsonParseException carrying the cursor position.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/**
 * Parses JSON text. A top-level array is wrapped in an object under the key "array". Integers
 * parse as Long, fractions as Double.
 */
public final class JsonParser {

   private final String text;
   /**
    * Index of the next unread character; error() reports it, so each method leaves it at the
    * offending character before throwing.
    */
   private int pos;

   private JsonParser(String text) {
      this.text = text;
   }

   public static JsonObjectNode parse(byte[] json) throws JsonParseException {
      return parse(new String(json, StandardCharsets.UTF_8));
   }

   public static JsonObjectNode parse(String json) throws JsonParseException {
      if (json == null) {
         throw new JsonParseException("No JSON text");
      }
      JsonParser parser = new JsonParser(json);
      // The root exists before the array is read so that the wrapped array's parent is this root.
      JsonObjectNode root = new JsonObjectNode(null);
      parser.skipSpace();
      JsonNode node;
      // peek throws on empty or all-space text, e.g. "" gives "Unexpected end of JSON text at
      // position 0".
      if (parser.peek() == '[') {
         JsonArray array = new JsonArray(root);
         parser.readArray(array);
         root.put("array", array);
         node = root;
      } else {
         // A top-level scalar such as "5" parses here but fails the object check below.
         node = parser.readValue(null);
      }
      parser.skipSpace();
      // Trailing text is rejected: for "{} x" pos stops at 3, short of length 4.
      if (parser.pos < json.length() || !(node instanceof JsonObjectNode)) {
         throw parser.error("Expected one JSON object or array");
      }
      return (JsonObjectNode) node;
   }

   private JsonNode readValue(JsonNode parent) throws JsonParseException {
      skipSpace();
      char c = peek();
      if (c == '{') {
         JsonObjectNode object = new JsonObjectNode(parent);
         pos++;
         skipSpace();
         if (peek() == '}') {
            pos++;
            return object;
         }
         do {
            skipSpace();
            // readString demands a quote, so a trailing comma as in {"a":1,} fails with "Expected
            // '"'".
            String key = readString();
            skipSpace();
            expect(':');
            object.put(key, readValue(object));
            skipSpace();
         } while (next() == ',');
         if (text.charAt(pos - 1) != '}') {
            throw error("Expected ',' or '}'");
         }
         return object;
      }
      if (c == '[') {
         JsonArray array = new JsonArray(parent);
         readArray(array);
         return array;
      }
      if (c == '"') {
         return new JsonScalarNode(parent, readString());
      }
      // Literals are matched as prefixes at the cursor.
      if (text.startsWith("true", pos)) {
         pos += 4;
         return new JsonScalarNode(parent, Boolean.TRUE);
      }
      if (text.startsWith("false", pos)) {
         pos += 5;
         return new JsonScalarNode(parent, Boolean.FALSE);
      }
      if (text.startsWith("null", pos)) {
         pos += 4;
         return new JsonScalarNode(parent, null);
      }
      // Anything else is taken as a number; readNumber throws "Unexpected value" if it cannot be
      // parsed.
      return new JsonScalarNode(parent, readNumber());
   }

   private void readArray(JsonArray array) throws JsonParseException {
      expect('[');
      skipSpace();
      if (peek() == ']') {
         pos++;
         return;
      }
      do {
         array.add(readValue(array));
         skipSpace();
      } while (next() == ',');
      if (text.charAt(pos - 1) != ']') {
         throw error("Expected ',' or ']'");
      }
   }

   private Object readNumber() throws JsonParseException {
      int start = pos;
      // Takes the longest run of number characters; whether it is a valid number is left to Long
      // or Double parsing.
      while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
         pos++;
      }
      String number = text.substring(start, pos);
      try {
         // Only an optional minus and digits become Long: "42" gives 42L, while "4.2" and "1e3"
         // become Double; a digit string beyond the Long range throws and is reported as an error.
         if (number.matches("-?\\d+")) {
            return Long.valueOf(number);
         }
         return Double.valueOf(number);
      } catch (NumberFormatException e) {
         // Rewinds so the error points at the start of the value; an empty run, e.g. at "x", fails
         // the same way.
         pos = start;
         throw error("Unexpected value");
      }
   }

   private String readString() throws JsonParseException {
      expect('"');
      StringBuilder sb = new StringBuilder();
      while (true) {
         // next() throws at the end of the text, so an unterminated string fails instead of
         // looping.
         char c = next();
         if (c == '"') {
            return sb.toString();
         }
         if (c != '\\') {
            sb.append(c);
            continue;
         }
         char e = next();
         switch (e) {
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'u':
               if (pos + 4 > text.length()) {
                  throw error("Bad unicode escape");
               }
               try {
                  sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
               } catch (NumberFormatException ex) {
                  throw error("Bad unicode escape");
               }
               pos += 4;
               break;
            // Any other escaped character is kept as itself, which covers \", \\ and \/.
            default: sb.append(e);
         }
      }
   }

   private void skipSpace() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
         pos++;
      }
   }

   private char peek() throws JsonParseException {
      if (pos >= text.length()) {
         throw error("Unexpected end of JSON text");
      }
      return text.charAt(pos);
   }

   private char next() throws JsonParseException {
      char c = peek();
      pos++;
      return c;
   }

   private void expect(char c) throws JsonParseException {
      if (next() != c) {
         // Steps back so the reported position is that of the unexpected character.
         pos--;
         throw error("Expected '" + c + "'");
      }
   }

   /**
    * Returns instead of throwing so callers write "throw error(...)".
    */
   private JsonParseException error(String message) {
      return new JsonParseException(message + " at position " + pos);
   }
}
