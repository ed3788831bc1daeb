package welroren.secsignersigg;

/** A cookie an answer sets: name, value and lifetime (seconds; 0 removes it, negative: the browser session). */
public class ResultItem {

   private final String name;
   private final String value;
   private final int maxAge;

   public ResultItem(String name, String value, int maxAge) {
      this.name = name;
      this.value = value;
      this.maxAge = maxAge;
   }

   /** The Set-Cookie header value. */
   @Override
   public String toString() {
      return name + "=" + value + "; Path=/; HttpOnly; SameSite=Lax" + (maxAge >= 0 ? "; Max-Age=" + maxAge : "");
   }
}
