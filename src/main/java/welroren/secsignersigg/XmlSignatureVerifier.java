/*
 * Finds the ds:Signature elements directly under an element and under each of its Assertion
 * children, and verifies them one at a time by index with the JDK's javax.xml.crypto API. The
 * constructor fixes the list of signatures and creates an equally long array of signer
 * certificates. verify chooses a key: the given one, else the provider's, else the first X509
 * certificate in the KeyInfo, found through CertificateSelector. It can also check that the
 * references point at the parent's ID, and then validates. CertificateSelector records the
 * certificate it used in signers, and getSignerCertificate reads it back by the same index, so
 * verify must run first.
 */
package welroren.secsignersigg;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.w3c.dom.Element;

/**
 * Verifies the enveloped XML signatures (ds:Signature) of an element and of its direct child
 * elements, e.g. a SAML Response and its Assertions, with the JDK's XML signature API.
 */
public class XmlSignatureVerifier {

   /**
    * The XML Signature namespace. A child named Signature in any other namespace is ignored.
    */
   private static final String DSIG_NS = XMLSignature.XMLNS;

   /**
    * The element's own signatures come first, then those of each Assertion child in document
    * order. The indexes passed to verify and getSignerCertificate refer to this order.
    */
   private final List<Element> signatures = new ArrayList<>();
   /**
    * Entry i holds the certificate whose key checked signature i and is set only by
    * CertificateSelector. It stays null when the key came from the caller or a provider, or before
    * verify has run.
    */
   private final X509Certificate[] signers;

   public XmlSignatureVerifier(XmlElement element) {
      collect(element);
      // Only direct children named Assertion are searched; signatures nested deeper are not
      // collected.
      for (XmlElement child : element.getChildren("Assertion")) {
         collect(child);
      }
      // The array is sized after collecting, so each signature has exactly one slot.
      signers = new X509Certificate[signatures.size()];
   }

   private void collect(XmlElement element) {
      for (XmlElement signature : element.getChildren("Signature")) {
         // A Signature child without a namespace has a null namespace URI here and is skipped.
         if (DSIG_NS.equals(signature.getElement().getNamespaceURI())) {
            signatures.add(signature.getElement());
         }
      }
   }

   public int getSignatureCount() {
      return signatures.size();
   }

   /**
    * Verifies one signature with the given key, else the provider's key, else the certificate of
    * its KeyInfo (which then must be valid at checkDate, when given). Unless allowSha1, the secure
    * validation (no SHA-1, no unknown transforms) applies; unless allowOtherReferences, the
    * signature must reference the element that encloses it.
    */
   public boolean verify(int index, PublicKey key, VerificationKeyProvider keyProvider, boolean allowSha1,
         boolean allowOtherReferences, Date checkDate) throws ParseException, XmlSignatureException {
      Element signatureElement = signatures.get(index);
      // An explicit key wins, and the provider is asked only when none is given; it sees the
      // signature element. If both are null, or the provider returns null, the certificate in the
      // KeyInfo is used.
      PublicKey fixedKey = key != null ? key
            : keyProvider != null ? keyProvider.getVerificationKey(new XmlElement(signatureElement)) : null;
      DOMValidateContext context = new DOMValidateContext(fixedKey != null ? KeySelector.singletonKeySelector(fixedKey)
            : new CertificateSelector(index, checkDate), signatureElement);
      // The flag is inverted: allowSha1=true turns the JDK's secure validation off.
      context.setProperty("org.jcp.xml.dsig.secureValidation", !allowSha1);
      try {
         // Unmarshalling reads the Signature element. A malformed one raises MarshalException,
         // which is reported as a ParseException.
         XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
         if (!allowOtherReferences) {
            Element parent = (Element) signatureElement.getParentNode();
            for (Object reference : signature.getSignedInfo().getReferences()) {
               // Every reference must equal "#" plus the parent's ID attribute. For example, with
               // parent ID="a1" only URI "#a1" passes, and any further reference to something else
               // fails the whole call before any cryptography runs.
               if (!("#" + parent.getAttribute("ID")).equals(((Reference) reference).getURI())) {
                  throw new ParseException("The signature does not reference its enclosing element", 0);
               }
            }
         }
         // validate invokes the key selector, which for CertificateSelector also records the
         // signer. A false result means a digest or signature value did not match. A selection
         // failure, such as an expired certificate, arrives as XMLSignatureException and is
         // rethrown as XmlSignatureException.
         return signature.validate(context);
      } catch (MarshalException e) {
         throw new ParseException("Invalid XML signature: " + e.getMessage(), 0);
      } catch (XMLSignatureException e) {
         throw new XmlSignatureException("Cannot verify XML signature: " + e.getMessage(), e);
      }
   }

   /** The certificate of the KeyInfo that a verified signature was checked with, or null. */
   public PublicKeyCertificate getSignerCertificate(int index) throws ParseException {
      try {
         // The certificate is re-encoded and wrapped in a PublicKeyCertificate. An index outside
         // the collected signatures throws ArrayIndexOutOfBoundsException.
         return signers[index] == null ? null : new PublicKeyCertificate(signers[index].getEncoded());
      } catch (CertificateEncodingException e) {
         throw new ParseException("Invalid signer certificate", 0);
      }
   }

   /** Takes the key of the first certificate in the signature's KeyInfo and remembers it. */
   private class CertificateSelector extends KeySelector {
      /**
       * The slot in signers that this selector fills for its signature.
       */
      private final int index;
      private final Date checkDate;

      CertificateSelector(int index, Date checkDate) {
         this.index = index;
         this.checkDate = checkDate;
      }

      @Override
      public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
            XMLCryptoContext context) throws KeySelectorException {
         // A missing KeyInfo is treated as empty, so it ends in the no-certificate exception
         // below.
         for (Object info : keyInfo == null ? List.of() : keyInfo.getContent()) {
            if (info instanceof X509Data) {
               for (Object data : ((X509Data) info).getContent()) {
                  if (data instanceof X509Certificate) {
                     X509Certificate certificate = (X509Certificate) data;
                     try {
                        if (checkDate != null) {
                           // Without a checkDate, the certificate's validity period is not checked
                           // at all.
                           certificate.checkValidity(checkDate);
                        }
                     } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                        throw new KeySelectorException("Signer certificate not valid", e);
                     }
                     // The certificate is recorded as soon as its key is chosen, whatever validate
                     // later returns.
                     signers[index] = certificate;
                     Key key = certificate.getPublicKey();
                     // The lambda implements KeySelectorResult's single method getKey.
                     return () -> key;
                  }
               }
            }
         }
         // Only the first X509Certificate across all X509Data entries is ever used; any later ones
         // are not looked at.
         throw new KeySelectorException("The signature carries no certificate");
      }
   }
}
