/*
 * Joins a name and parts: build("user", "7", "en") gives "user:7@en".
 */
package welroren.secsignersigg;

/** Builds cache keys: "name:part@part...". */
public final class KeyBuilder {

   private KeyBuilder() {
   }

   public static String build(String name, String... parts) {
      return name + ":" + String.join("@", parts);
   }
}
