package welroren.secsignersigg;

/**
 * An eID identity verification (session type 21): the active eID flow (config type), the TC token
 * URL the eID client fetches, its status and result, and where the user goes back to.
 */
public class EidServerSession extends OnboardingSession {

   private volatile Long activeConfigType;
   private volatile EidStatus status = EidStatus.STARTED;
   private volatile boolean switchedToMobile;
   private volatile EidRequestAttributes requestAttributes;
   private volatile String switchPartner;
   private volatile String tcTokenUrl;
   private volatile String redirectPath;
   private volatile String statusMessage;
   private volatile String errorMessage;
   private volatile EidResultDetail detail;

   public EidServerSession(String userName, Long orgId) {
      super(21, userName, orgId);
   }

   public String getEidSessionId() {
      return getSessionId();
   }

   public Long getActiveConfigType() {
      return activeConfigType;
   }

   public void setConfigType(Long configType) {
      this.activeConfigType = configType;
   }

   public EidStatus getStatus() {
      return status;
   }

   public void setStatus(EidStatus status) {
      this.status = status;
   }

   public boolean isSwitchedToMobile() {
      return switchedToMobile;
   }

   /** The user went on on a mobile browser (from the desktop's QR code). */
   public void markSwitched() {
      switchedToMobile = true;
   }

   public EidRequestAttributes getRequestAttributes() {
      return requestAttributes;
   }

   public void setRequestAttributes(EidRequestAttributes requestAttributes) {
      this.requestAttributes = requestAttributes;
   }

   /** Who started the verification (the partner the user switches back to), or null. */
   public String getRequestSource() {
      return switchPartner;
   }

   public void setSwitchPartner(String switchPartner) {
      this.switchPartner = switchPartner;
   }

   public void setTcTokenUrl(String tcTokenUrl) {
      this.tcTokenUrl = tcTokenUrl;
   }

   /** Where the user goes back to: the TC token URL's page. */
   public String getBackUrl() {
      return tcTokenUrl;
   }

   /** Where the finished verification sends the user. */
   public String getRedirectUrl() {
      return tcTokenUrl;
   }

   /** The path of the page after the verification, when it has its own, else null. */
   public String getRedirectPath() {
      return redirectPath;
   }

   public void setRedirectPath(String redirectPath) {
      this.redirectPath = redirectPath;
   }

   public void setStatusMessage(String statusMessage) {
      this.statusMessage = statusMessage;
   }

   public String getStatusMessage() {
      return statusMessage;
   }

   public void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
   }

   public void setDetail(EidResultDetail detail) {
      this.detail = detail;
   }
}
