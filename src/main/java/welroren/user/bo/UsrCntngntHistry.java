/*
 * Holds one row of the contingent history as an entity of the shared base class, and defAttributes
 * hands the base class the column names it works with. The private fields carry the amount of each
 * kind that was granted or used. The class has only getters and sets none of its fields itself.
 */
package welroren.user.bo;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * One change of a user contingent (table UsrCntngntHistry): how many signatures, seals,
 * identifications and SMS of each kind were granted (positive) or used (negative), by whom
 * (the SecSign ID secSignIdId, its username, or an external signer's e-mail), and whether a
 * Stripe payment bought them.
 */
public class UsrCntngntHistry extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   /**
    * Eighteen names in this order, with the two ids first, then the counters, then the payment
    * flag, the e-mail, the username and dateCreated, which has no field here.
    */
   private static final String[] attributeNames = { "userContingentId", "secSignIdId", "simpleSig", "advancedSig", "advancedSeal", "qualifiedSealId", "qualifiedSig", "qualifiedSeal", "simpleRmtSig", "advancedRmtSig", "qualifiedRmtSig", "qualifiedRmtSeal", "identification", "sms", "stripePayment", "extSignerEmail", "username", "dateCreated" };

   private Long userContingentId;
   private Long secSignIdId;
   /**
    * Each counter is a boxed Long, so its getter can return null; code that adds the counters up
    * has to handle null itself.
    */
   private Long simpleSig;
   private Long advancedSig;
   private Long advancedSeal;
   private Long qualifiedSealId;
   private Long qualifiedSig;
   private Long qualifiedSeal;
   private Long simpleRmtSig;
   private Long advancedRmtSig;
   private Long qualifiedRmtSig;
   private Long qualifiedRmtSeal;
   private Long identification;
   private Long sms;
   /**
    * Boxed too: getStripePayment can return null as well as true or false.
    */
   private Boolean stripePayment;
   private String extSignerEmail;
   private String username;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   /**
    * Returns the id kept by the base class, under this entity's own name.
    */
   public Long getUsrCntngntHistryId() {
      return getId();
   }

   public Long getSimpleSig() {
      return simpleSig;
   }

   public Long getAdvancedSig() {
      return advancedSig;
   }

   public Long getAdvancedSeal() {
      return advancedSeal;
   }

   public Long getQualifiedSealId() {
      return qualifiedSealId;
   }

   public Long getQualifiedSig() {
      return qualifiedSig;
   }

   public Long getQualifiedSeal() {
      return qualifiedSeal;
   }

   public Long getSimpleRmtSig() {
      return simpleRmtSig;
   }

   public Long getAdvancedRmtSig() {
      return advancedRmtSig;
   }

   public Long getQualifiedRmtSig() {
      return qualifiedRmtSig;
   }

   public Long getQualifiedRmtSeal() {
      return qualifiedRmtSeal;
   }

   public Long getIdentification() {
      return identification;
   }

   public Long getSms() {
      return sms;
   }

   public Boolean getStripePayment() {
      return stripePayment;
   }

   public String getExtSignerEmail() {
      return extSignerEmail;
   }

   public String getUsername() {
      return username;
   }
}
