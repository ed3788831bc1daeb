package welroren.secsignersigg;

/** An LDAP message or filter that cannot be read or written. */
public class FilterParseException extends Exception {

   private static final long serialVersionUID = 1L;

   public FilterParseException(String message) {
      super(message);
   }

   public FilterParseException(String message, Throwable cause) {
      super(message, cause);
   }
}
