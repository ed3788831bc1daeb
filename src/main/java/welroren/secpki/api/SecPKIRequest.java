package welroren.secpki.api;

import java.io.Serializable;

/**
 * A request to the SecPKI app server. The request name ("class.method" of the server operation)
 * selects the operation; a failed request is answered with the response from getErrorResponse.
 */
public abstract class SecPKIRequest implements Serializable {

   private static final long serialVersionUID = 1L;

   public SecPKIRequest() {
   }

   /**
    * @return the server operation as "class.method"
    */
   public abstract String getRequestName();

   /**
    * @return the response of this request's type that carries the given failure
    */
   public abstract SecPKIResponse getErrorResponse(int resultCode, String description);
}
