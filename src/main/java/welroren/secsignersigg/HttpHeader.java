package welroren.secsignersigg;

/** A header of an answer. */
public record HttpHeader(String name, String value) {

   public static HttpHeader of(String name, String value) {
      return new HttpHeader(name, value);
   }
}
