package welroren.secsignersigg;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Onboarding with a temporary app password (session type 12): the mobile app of an external user
 * (extGuid) signs in with the safe app code, which it reads from a QR code, and the partner is
 * told at its callback URL.
 */
public class TempPasswordSession extends OnboardingSession {

   /** The code's alphabet: no 0/O, 1/I/L. */
   private static final String CODE_CHARACTERS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";

   private final String safeAppCode;
   private volatile String extGuid;
   private volatile String callbackUrl;

   public TempPasswordSession(String userName, Long orgId) {
      super(12, userName, orgId);
      StringBuilder code = new StringBuilder();
      for (int i = 0; i < 12; i++) {
         code.append(CODE_CHARACTERS.charAt(getRandom().nextInt(CODE_CHARACTERS.length())));
      }
      safeAppCode = code.toString();
   }

   /** "pending" while it runs, then "ended". */
   public String getStatus() {
      return isEnded() ? "ended" : "pending";
   }

   public String getSafeAppCode() {
      return safeAppCode;
   }

   public String getExtGuid() {
      return extGuid;
   }

   public void setExtGuid(String extGuid) {
      this.extGuid = extGuid;
   }

   public String getCallbackUrl() {
      return callbackUrl;
   }

   public void setCallbackUrl(String callbackUrl) {
      this.callbackUrl = callbackUrl;
   }

   /**
    * The QR code (PNG, Base64) the app scans: the server's onboarding address with the user name
    * and the safe app code.
    */
   public String getQrCodeBase64() {
      String content = AppContext.getInstance().getSetting("server.baseUrl") + "/onboarding?user="
            + StringHelper.urlEncode(getUserName()) + "&code=" + safeAppCode;
      try {
         return Base64Codec.encode(PngEncoder.encode(QrCodeGenerator.generate(content)));
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }
}
