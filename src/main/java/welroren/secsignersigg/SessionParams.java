package welroren.secsignersigg;

import java.util.Date;

import welroren.mobile.bo.SecSignID;

/**
 * An authentication session (table SessionParams): a service asks a user (SecSign ID) to confirm a
 * request, e.g. a login, in the mobile app. Its type is its state: 1 pending, 7 fetched by the app,
 * 3 confirmed, 4 denied, 5 suspended, 6 cancelled.
 */
public class SessionParams extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "userName", "orgId", "serviceName", "serviceAddress", "state",
         "pinConfirm", "messages", "serverId" };

   private String userName;
   private Long orgId;
   private String serviceName;
   private String serviceAddress;
   private Integer state;
   private Boolean pinConfirm;
   /** The texts the app shows, as JSON (AuthMessages). */
   private String messages;
   private String serverId;
   private transient SecSignID secSignId;

   public SessionParams() {
   }

   /** A session of the state for the SecSign ID. */
   public SessionParams(int type, SecSignID secSignId) {
      this.state = type;
      this.secSignId = secSignId;
      if (secSignId != null) {
         userName = secSignId.getUserName();
         orgId = secSignId.getOrgId();
      }
   }

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   /** Whether the session still waits for its user (pending or fetched); false for none. */
   public static boolean isOpen(SessionParams session) {
      return session != null && session.state != null && isOpen(session.state);
   }

   static boolean isOpen(int state) {
      return state == 1 || state == 7;
   }

   public String getUserName() {
      return userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public void setOrgId(Long orgId) {
      this.orgId = orgId;
   }

   public String getServiceName() {
      return serviceName;
   }

   public void setServiceName(String serviceName) {
      this.serviceName = serviceName;
   }

   public void setServiceAddress(String serviceAddress) {
      this.serviceAddress = serviceAddress;
   }

   /** The state. */
   public int getType() {
      return state;
   }

   public void setState(Integer state) {
      this.state = state;
   }

   public void setPinConfirm(Boolean pinConfirm) {
      this.pinConfirm = pinConfirm;
   }

   public void setMessages(String messages) {
      this.messages = messages;
   }

   public void setServerId(String serverId) {
      this.serverId = serverId;
   }

   public SecSignID getSecSignId() {
      return secSignId;
   }

   public Date getCreationDate() {
      return getDateCreated();
   }
}
