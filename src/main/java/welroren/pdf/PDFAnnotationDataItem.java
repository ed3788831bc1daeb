/*
 * Carries the settings for one PDF signature annotation as a plain mutable bean: where it goes
 * (form field, outline name or numeric position), the signature dictionary texts, display flags,
 * and extra signature-info key and value arrays. It holds no logic; every getter returns the field
 * as last set, and nothing here checks that the settings agree with each other.
 */
package welroren.pdf;

/** What a signature annotation is to look like and where it goes. */
public class PDFAnnotationDataItem {
   /**
    * All String fields start null and stay null until their setter runs.
    */
   private String pdfSigPositionInFormField;
   private String pdfSigPositionInOutlineName;
   private String pdfSigContactInfo;
   private String pdfSigDescription;
   private String pdfSigLocation;
   private String pdfSigReason;
   /**
    * The five flags start false; their getters use the get prefix rather than is, so bean tools
    * see properties named isVirtualFormField, isEndorsement and so on.
    */
   private boolean isVirtualFormField;
   private boolean pdfDisplayAnnotation;
   private boolean isEndorsement;
   private boolean isInitials;
   private boolean isAnnotationOnly;
   /**
    * Starts at 0 until setPdfSigPosition is called.
    */
   private int pdfSigPosition;
   /**
    * Both arrays start null, and nothing in this class pairs or compares them.
    */
   private String[] signatureInfoKeys;
   private String[] signatureInfoValues;

   public String getPdfSigPositionInFormField() {
      return pdfSigPositionInFormField;
   }

   public void setPdfSigPositionInFormField(String value) {
      this.pdfSigPositionInFormField = value;
   }

   public String getPdfSigPositionInOutlineName() {
      return pdfSigPositionInOutlineName;
   }

   public void setPdfSigPositionInOutlineName(String value) {
      this.pdfSigPositionInOutlineName = value;
   }

   public String getPdfSigContactInfo() {
      return pdfSigContactInfo;
   }

   public void setPdfSigContactInfo(String value) {
      this.pdfSigContactInfo = value;
   }

   public String getPdfSigDescription() {
      return pdfSigDescription;
   }

   public void setPdfSigDescription(String value) {
      this.pdfSigDescription = value;
   }

   public String getPdfSigLocation() {
      return pdfSigLocation;
   }

   public void setPdfSigLocation(String value) {
      this.pdfSigLocation = value;
   }

   public String getPdfSigReason() {
      return pdfSigReason;
   }

   public void setPdfSigReason(String value) {
      this.pdfSigReason = value;
   }

   public boolean getIsVirtualFormField() {
      return isVirtualFormField;
   }

   public void setIsVirtualFormField(boolean value) {
      this.isVirtualFormField = value;
   }

   public boolean getPdfDisplayAnnotation() {
      return pdfDisplayAnnotation;
   }

   public void setPdfDisplayAnnotation(boolean value) {
      this.pdfDisplayAnnotation = value;
   }

   public boolean getIsEndorsement() {
      return isEndorsement;
   }

   public void setIsEndorsement(boolean value) {
      this.isEndorsement = value;
   }

   public boolean getIsInitials() {
      return isInitials;
   }

   public void setIsInitials(boolean value) {
      this.isInitials = value;
   }

   public boolean getIsAnnotationOnly() {
      return isAnnotationOnly;
   }

   public void setIsAnnotationOnly(boolean value) {
      this.isAnnotationOnly = value;
   }

   public int getPdfSigPosition() {
      return pdfSigPosition;
   }

   public void setPdfSigPosition(int value) {
      this.pdfSigPosition = value;
   }

   public String[] getSignatureInfoKeys() {
      return signatureInfoKeys;
   }

   public void setSignatureInfoKeys(String[] value) {
      // Stores the caller's array itself, not a copy, so later changes to that array show through
      // getSignatureInfoKeys.
      this.signatureInfoKeys = value;
   }

   public String[] getSignatureInfoValues() {
      return signatureInfoValues;
   }

   public void setSignatureInfoValues(String[] value) {
      // Keeps the array reference as given, like setSignatureInfoKeys.
      this.signatureInfoValues = value;
   }
}
