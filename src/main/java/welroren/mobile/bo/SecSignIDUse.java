/*
 * Records one use of a SecSign ID, such as a login, as named attributes: each setter stores one
 * value under a key from attributeNames through the inherited setAttribute. Five of the setters
 * only forward to another setter, so two names write the same key and whichever call runs last
 * decides the stored value.
 */
package welroren.mobile.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * A use of a SecSign ID (e.g. by a device or service), as an object may carry one; a login is
 * recorded as one (table SecSignIDUse): its type, source, service and client, and when.
 */
public class SecSignIDUse extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "secSignIdId", "loginType", "comment", "serviceUrl", "source",
         "remoteService", "hostAddress", "userAgent", "loginDate", "issuer", "providerName" };

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public void setSecSignId(Long secSignId) {
      setAttribute("secSignIdId", secSignId);
   }

   public void setLoginType(Long loginType) {
      setAttribute("loginType", loginType);
   }

   public void setComment(String comment) {
      setAttribute("comment", comment);
   }

   public void setServiceUrl(String serviceUrl) {
      setAttribute("serviceUrl", serviceUrl);
   }

   public void setSource(String source) {
      setAttribute("source", source);
   }

   public void setRemoteService(String remoteService) {
      setAttribute("remoteService", remoteService);
   }

   public void setHostAddress(String hostAddress) {
      setAttribute("hostAddress", hostAddress);
   }

   public void setUserAgent(String userAgent) {
      setAttribute("userAgent", userAgent);
   }

   public void setLoginDate(java.util.Date loginDate) {
      setAttribute("loginDate", loginDate);
   }

   /**
    * Autoboxes the primitive into a Long and writes "secSignIdId", the same key setSecSignId uses.
    */
   public void setSecSignIdDbId(long secSignIdId) {
      setSecSignId(secSignIdId);
   }

   /**
    * The long is boxed to a Long and stored under "loginType", as setLoginType does.
    */
   public void setUseType(long loginType) {
      setLoginType(loginType);
   }

   /**
    * Writes the method into "source"; a later setSource call replaces it.
    */
   public void setMethod(String method) {
      setSource(method);
   }

   /**
    * Writes "hostAddress", the same key setHostAddress uses.
    */
   public void setIpAddress(String address) {
      setHostAddress(address);
   }

   public void setUseDate(java.util.Date date) {
      setLoginDate(date);
   }

   public void setIssuer(String issuer) {
      setAttribute("issuer", issuer);
   }

   public void setProviderName(String providerName) {
      setAttribute("providerName", providerName);
   }
}
