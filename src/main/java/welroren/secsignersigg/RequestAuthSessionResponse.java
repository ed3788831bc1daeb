/*
 * A serializable response whose result code and description go unchanged to SecPKIResponse, with
 * no state of its own.
 */
package welroren.secsignersigg;

import welroren.secpki.api.SecPKIResponse;

/**
 * Answer to a {@link RequestAuthSessionRequest}.
 */
public class RequestAuthSessionResponse extends SecPKIResponse {

   private static final long serialVersionUID = 1L;

   public RequestAuthSessionResponse(int resultCode, String description) {
      super(resultCode, description);
   }
}
