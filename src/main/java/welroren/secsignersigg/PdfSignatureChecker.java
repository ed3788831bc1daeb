/*
 * Checks the signatures of a PDF and reports each one. verify loads the bytes with PDFBox and, for
 * each signature dictionary, records its metadata and byte-range coverage. It then passes the
 * Contents and the signed byte ranges to check, which parses the CMS with Asn1Parser, gathers the
 * certificates and takes the first SignerInfo. check compares the message digest when signed
 * attributes are present and returns the first certificate whose key verifies. Any failure marks
 * that signature invalid without stopping the others. A text report is built in step with the
 * signer list.
 */
package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

/**
 * Verifies the signatures of a PDF: each signature's CMS SignedData (PKCS#7, e.g.
 * adbe.pkcs7.detached) must carry a certificate whose key verifies the signature over the signed
 * bytes (or over the signed attributes, whose message digest must then match those bytes). Signer
 * certificates are not checked against trust anchors here.
 */
public final class PdfSignatureChecker {

   /**
    * Only these four digest algorithm identifiers are accepted; any other makes check fail with
    * "Unknown digest algorithm".
    */
   private static final Map<String, String> DIGESTS = Map.of("2.16.840.1.101.3.4.2.1", "SHA-256",
         "2.16.840.1.101.3.4.2.2", "SHA-384", "2.16.840.1.101.3.4.2.3", "SHA-512", "1.3.14.3.2.26", "SHA-1");
   /**
    * Compared against each signed attribute's type to find the attribute that carries the content
    * digest.
    */
   private static final String MESSAGE_DIGEST = "1.2.840.113549.1.9.4";

   private PdfSignatureChecker() {
   }

   /**
    * "sigcheckresult": whether the PDF has signatures and all are valid; "signerslist": per
    * signature name, signer, date, reason, valid, coverswholedocument (and error); with
    * withReport "verificationreport": the same as a UTF-8 text.
    */
   public static Map<String, Object> verify(SignatureFile file, boolean withReport) {
      Map<String, Object> result = new LinkedHashMap<>();
      List<Map<String, Object>> signers = new ArrayList<>();
      StringBuilder report = new StringBuilder("Signature verification of " + file.getName() + "\n");
      boolean allValid = true;
      byte[] pdf = file.getContent();
      try (PDDocument document = Loader.loadPDF(pdf)) {
         for (PDSignature signature : document.getSignatureDictionaries()) {
            Map<String, Object> signer = new LinkedHashMap<>();
            signer.put("name", signature.getName());
            signer.put("reason", signature.getReason());
            signer.put("signingtime", signature.getSignDate() == null ? null : signature.getSignDate().getTime());
            int[] range = signature.getByteRange();
            // Two ranges, starting at byte 0 and ending at the file end. For example, a 10000-byte
            // file with range [0, 4000, 6000, 4000] gives 6000 + 4000 = 10000, so the value is
            // true.
            signer.put("coverswholedocument", range.length == 4 && range[0] == 0 && range[2] + range[3] == pdf.length);
            boolean valid;
            try {
               X509Certificate cert = check(signature.getContents(pdf), signature.getSignedContent(pdf));
               signer.put("signer", cert.getSubjectX500Principal().getName());
               valid = true;
            } catch (IOException | ParseException | GeneralSecurityException | RuntimeException e) {
               signer.put("error", e.getMessage());
               valid = false;
            }
            signer.put("valid", valid);
            // One invalid signature makes the overall result false.
            allValid &= valid;
            signers.add(signer);
            // signers.size() is read after the add, so signatures are counted from 1. A failed
            // check leaves "signer" unset, and the report then shows null.
            report.append("Signature ").append(signers.size()).append(": ").append(signer.get("signer")).append(", ")
                  .append(valid ? "valid" : "INVALID (" + signer.get("error") + ")").append('\n');
         }
      } catch (IOException e) {
         report.append("Not a readable PDF: ").append(e.getMessage()).append('\n');
         allValid = false;
      }
      if (signers.isEmpty()) {
         report.append("No signatures\n");
      }
      // A file with no signatures is never reported as valid, even though nothing failed.
      result.put("sigcheckresult", allValid && !signers.isEmpty());
      result.put("signerslist", signers);
      if (withReport) {
         result.put("verificationreport", report.toString().getBytes(StandardCharsets.UTF_8));
      }
      return result;
   }

   /** Checks a CMS SignedData over the content and returns the signer's certificate. */
   static X509Certificate check(byte[] cms, byte[] content) throws IOException, ParseException, GeneralSecurityException {
      // ContentInfo is a SEQUENCE whose element 1 is the explicit [0] that wraps the SignedData
      // SEQUENCE.
      Asn1Sequence signedData = (Asn1Sequence) ((ASN1TaggedObject) ((Asn1Sequence) Asn1Parser.parse(cms)).get(1)).getObject();
      List<X509Certificate> certs = new ArrayList<>();
      // Every field tagged [0] in SignedData is taken as the certificates set, and all
      // certificates it holds are collected.
      for (int i = 0; i < signedData.size(); i++) {
         if (signedData.get(i) instanceof ASN1TaggedObject && ((ASN1TaggedObject) signedData.get(i)).getTag() == 0) {
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(
                  new ByteArrayInputStream(signedData.get(i).getContentBytes()))) {
               certs.add((X509Certificate) cert);
            }
         }
      }
      // SignerInfos is taken as the last SignedData element, which skips the optional fields
      // before it.
      Asn1Sequence signerInfos = (Asn1Sequence) signedData.get(signedData.size() - 1);
      if (signerInfos.size() == 0 || certs.isEmpty()) {
         throw new GeneralSecurityException("No signer or no certificate in the signature");
      }
      // Only the first SignerInfo is checked. Its fields are version, signer id, digestAlgorithm,
      // optional [0] signed attributes, signatureAlgorithm and signature.
      Asn1Sequence info = (Asn1Sequence) signerInfos.get(0);
      String digest = DIGESTS.get(((ASN1ObjectIdentifier) ((Asn1Sequence) info.get(2)).get(0)).getId());
      if (digest == null) {
         throw new GeneralSecurityException("Unknown digest algorithm");
      }
      byte[] signed = content;
      // next is the index of signatureAlgorithm, and the signature sits at next + 1. Without
      // attributes that is 3 and 4; with attributes it is 4 and 5.
      int next = 3;
      if (info.get(3) instanceof ASN1TaggedObject) {
         // The implicit [0] is read as a SET of Attribute SEQUENCEs.
         Asn1Sequence attributes = (Asn1Sequence) ((ASN1TaggedObject) info.get(3)).getObject(Asn1.SET);
         boolean matched = false;
         for (int i = 0; i < attributes.size(); i++) {
            Asn1Sequence attribute = (Asn1Sequence) attributes.get(i);
            if (((ASN1ObjectIdentifier) attribute.get(0)).getId().equals(MESSAGE_DIGEST)) {
               // The attribute's values form a SET whose first element is the digest. It must
               // equal the digest of the signed byte ranges.
               matched = Arrays.equals(((Asn1Sequence) attribute.get(1)).get(0).getContentBytes(),
                     MessageDigest.getInstance(digest).digest(content));
            }
         }
         if (!matched) {
            throw new GeneralSecurityException("The document was changed after signing (message digest)");
         }
         // The signature covers the attributes' DER encoding as a SET.
         signed = Asn1.tlv(new byte[] { 0x31 }, info.get(3).getContentBytes());
         // Moves past the attributes field, so the signature value is read one element later.
         next = 4;
      }
      // The signature bytes are the content of the OCTET STRING.
      byte[] signatureValue = info.get(next + 1).getContentBytes();
      for (X509Certificate cert : certs) {
         String key = cert.getPublicKey().getAlgorithm();
         // Builds the JCA name from the digest and key type. For example, SHA-256 with an RSA key
         // gives SHA256withRSA, and an EC key gives SHA256withECDSA.
         java.security.Signature verifier = java.security.Signature.getInstance(
               digest.replace("-", "") + "with" + (key.equals("EC") ? "ECDSA" : key));
         verifier.initVerify(cert.getPublicKey());
         verifier.update(signed);
         if (verifier.verify(signatureValue)) {
            return cert;
         }
      }
      // Reached when no collected certificate's key verifies the signature.
      throw new GeneralSecurityException("The signature does not match the document");
   }
}
