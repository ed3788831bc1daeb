/*
 * Checks small building blocks on their own: typed access to parsed JSON arrays, the zlib output
 * of the deflate compressor, notification texts by language with their logged fallback,
 * config-name lookup, PIN password encoding, the section builder and LDAP result-code text. Each
 * test builds its own inputs and needs no shared state or call order. Only
 * notificationTextsByLanguage touches something global, the "welroren" logger, and it detaches its
 * handler again in a finally block.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

class FoundationTest {

   @Test
   void jsonArrayTypedAccess() throws Exception {
      // The input puts a number, a string and null in one array, objects in a second and an array
      // of arrays in a third, so each typed getter meets both matching and mismatching elements.
      JsonObjectNode root = JsonParser.parse("{\"list\":[1,\"a\",null],\"objects\":[{\"n\":2.5,\"b\":true}],\"nested\":[[1]]}");
      JsonArray list = root.getArray("list");
      // getStringList renders the number 1 as "1" and keeps null as null, while toRawList below
      // keeps the parsed Long.
      assertEquals(Arrays.asList("1", "a", null), list.getStringList());
      assertEquals(Arrays.asList(1L, "a", null), list.toRawList());
      assertEquals(1L, list.getScalar(0).getLong());
      // A scalar element requested as an object raises JsonTypeException instead of returning
      // null.
      assertThrows(JsonTypeException.class, () -> list.getObject(0));
      assertEquals(List.of(Map.of("n", 2.5, "b", true)), root.getArray("objects").getObjectList());
      // The elements of nested are arrays, not scalars, so the string view rejects the whole list.
      assertThrows(JsonTypeException.class, () -> root.getArray("nested").getStringList());
      assertEquals("[1, \"a\", null]\n", list.toString());
      // A top-level array parses into a root whose map holds the array under the key "array".
      assertEquals(List.of(1L, 2L), JsonParser.parse("[1,2]").toMap().get("array"));
      // A missing closing brace is a parse error, not a silently truncated object.
      assertThrows(JsonParseException.class, () -> JsonParser.parse("{\"a\":1"));
   }

   @Test
   void deflateGivesAZlibStream() throws Exception {
      byte[] compressed = new DeflateCompressor().compress("hello".getBytes(StandardCharsets.US_ASCII));
      // Inflater with default settings expects a zlib header, so a successful inflate shows the
      // compressor writes a zlib stream rather than raw deflate data; 16 bytes leave room for the
      // five characters.
      Inflater inflater = new Inflater();
      inflater.setInput(compressed);
      byte[] out = new byte[16];
      int n = inflater.inflate(out);
      assertEquals("hello", new String(out, 0, n, StandardCharsets.US_ASCII));
   }

   @Test
   void notificationTextsByLanguage() {
      assertEquals(NotificationType.CLOSURE, NotificationType.fromTag("CLOSURE"));
      assertEquals("The workflow has been closed.", NotificationType.getLocalizedMessage(NotificationType.CLOSURE, "en", 1L));
      assertEquals("Der Workflow wurde abgeschlossen.", NotificationType.getLocalizedMessage(NotificationType.CLOSURE, "de", 1L));
      // The handler collects logged messages so the test can check that an unsupported language is
      // reported, not just answered with an empty string.
      StringBuilder warnings = new StringBuilder();
      Handler handler = new Handler() {
         public void publish(LogRecord r) { warnings.append(r.getMessage()); }
         public void flush() { }
         public void close() { }
      };
      java.util.logging.Logger.getLogger("welroren").addHandler(handler);
      try {
         // There is no French text, so the call returns an empty string and logs a warning that
         // carries the code checked below.
         assertEquals("", NotificationType.getLocalizedMessage(NotificationType.CLOSURE, "fr", 1L));
      } finally {
         // Removing the handler in finally keeps it off the shared logger even when the assertion
         // fails, so later logging does not write into this builder.
         java.util.logging.Logger.getLogger("welroren").removeHandler(handler);
      }
      assertTrue(warnings.toString().contains("93000027"));
   }

   @Test
   void orgInheritConfigNames() {
      // fromName maps the stored name "SignUpConf" to its constant and throws for an unknown name,
      // while isKnownName answers false even for null.
      assertEquals(OrgInheritConfigName.SIGNUP_CONFIG, OrgInheritConfigName.fromName("SignUpConf"));
      assertThrows(IllegalArgumentException.class, () -> OrgInheritConfigName.fromName("NoSuchConf"));
      assertFalse(OrgInheritConfigName.isKnownName(null));
   }

   @Test
   void pinPasswords() {
      PinPassword pin = new PinPassword("123456");
      // getBytes yields the ASCII codes of the digits, 0x31 for '1' through 0x36 for '6'.
      assertArrayEquals(new byte[] {0x31, 0x32, 0x33, 0x34, 0x35, 0x36}, pin.getBytes());
      assertEquals(3, pin.getPasswordId());
      assertEquals("PIN", pin.getPasswordName());
      // The transport PIN shares id 3 with the ordinary PIN and differs only in its name.
      assertEquals(3, new TransportPinPassword("1").getPasswordId());
      assertEquals("PIN.T", new TransportPinPassword("1").getPasswordName());
   }

   @Test
   void sectionBuilderPutsTextIntoTheLastSection() {
      SectionBuilder builder = new SectionBuilder();
      builder.addSection().addBytes("Hallo Welt".getBytes(StandardCharsets.UTF_8));
      FragmentList last = null;
      int sections = 0;
      // The container can only be iterated, so the test walks it, counting the sections and
      // keeping the last one.
      for (FragmentList section : builder.getContainer()) {
         last = section;
         sections++;
      }
      assertEquals(1, sections);
      // The bytes added to the single section come back as one TextFragment holding the UTF-8
      // decoded text.
      Fragment only = last.iterator().next();
      assertTrue(only instanceof TextFragment);
      assertEquals("Hallo Welt", only.getText());
   }

   @Test
   void ldapResultCodeText() {
      // The format is the quoted name followed by the number in parentheses, the same form the
      // LDAP test expects inside a bind error.
      assertEquals("'invalid credentials' (49)", LdapResultCodes.describeResultCode(49));
   }
}
