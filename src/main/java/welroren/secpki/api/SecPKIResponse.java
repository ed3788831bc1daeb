package welroren.secpki.api;

import java.io.Serializable;

/**
 * The answer of the SecPKI app server to a SecPKIRequest: a result code (0 is success) and a
 * description of the result.
 */
public class SecPKIResponse implements Serializable {

   private static final long serialVersionUID = 1L;

   private final int resultCode;
   private final String description;

   public SecPKIResponse(int resultCode, String description) {
      this.resultCode = resultCode;
      this.description = description;
   }

   public int getResultCode() {
      return resultCode;
   }

   public String getDescription() {
      return description;
   }
}
