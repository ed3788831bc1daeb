/*
 * Passes the result code and description of an irrecoverable SecSign ID lock unchanged to
 * SecPKIResponse, which holds them.
 */
package welroren.secsignersigg;

import welroren.secpki.api.SecPKIResponse;

/**
 * Answer to a {@link LockSecSignIdIrrecoverablyRequest}.
 */
public class LockSecSignIdIrrecoverablyResponse extends SecPKIResponse {

   private static final long serialVersionUID = 1L;

   public LockSecSignIdIrrecoverablyResponse(int resultCode, String description) {
      super(resultCode, description);
   }
}
