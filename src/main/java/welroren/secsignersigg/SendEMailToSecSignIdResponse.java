/*
 * Result of a send-e-mail request: only a result code and a description, both kept by
 * SecPKIResponse.
 */
package welroren.secsignersigg;

import welroren.secpki.api.SecPKIResponse;

/**
 * Answer to a {@link SendEMailToSecSignIdRequest}.
 */
public class SendEMailToSecSignIdResponse extends SecPKIResponse {

   private static final long serialVersionUID = 1L;

   public SendEMailToSecSignIdResponse(int resultCode, String description) {
      super(resultCode, description);
   }
}
