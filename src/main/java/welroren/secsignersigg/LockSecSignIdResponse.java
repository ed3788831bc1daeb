/*
 * Passes the result code and description of a SecSign ID lock unchanged to SecPKIResponse, which
 * holds them.
 */
package welroren.secsignersigg;

import welroren.secpki.api.SecPKIResponse;

/**
 * Answer to a {@link LockSecSignIdRequest}.
 */
public class LockSecSignIdResponse extends SecPKIResponse {

   private static final long serialVersionUID = 1L;

   public LockSecSignIdResponse(int resultCode, String description) {
      super(resultCode, description);
   }
}
