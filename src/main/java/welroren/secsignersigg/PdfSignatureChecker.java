package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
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

   private static final Map<String, String> DIGESTS = Map.of("608648016503040201", "SHA-256",
         "608648016503040202", "SHA-384", "608648016503040203", "SHA-512", "2b0e03021a", "SHA-1");
   private static final String MESSAGE_DIGEST = "2a864886f70d010904";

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
            signer.put("coverswholedocument", range.length == 4 && range[0] == 0 && range[2] + range[3] == pdf.length);
            boolean valid;
            try {
               X509Certificate cert = check(signature.getContents(pdf), signature.getSignedContent(pdf));
               signer.put("signer", cert.getSubjectX500Principal().getName());
               valid = true;
            } catch (IOException | GeneralSecurityException | RuntimeException e) {
               signer.put("error", e.getMessage());
               valid = false;
            }
            signer.put("valid", valid);
            allValid &= valid;
            signers.add(signer);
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
      result.put("sigcheckresult", allValid && !signers.isEmpty());
      result.put("signerslist", signers);
      if (withReport) {
         result.put("verificationreport", report.toString().getBytes(StandardCharsets.UTF_8));
      }
      return result;
   }

   /** Checks a CMS SignedData over the content and returns the signer's certificate. */
   static X509Certificate check(byte[] cms, byte[] content) throws IOException, GeneralSecurityException {
      List<byte[]> signedData = children(children(children(cms).get(1)).get(0));
      List<X509Certificate> certs = new ArrayList<>();
      byte[] signerInfos = null;
      for (byte[] part : signedData) {
         if ((part[0] & 0xff) == 0xa0) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (byte[] cert : children(part)) {
               certs.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert)));
            }
         } else if (part[0] == 0x31) {
            signerInfos = part;
         }
      }
      if (signerInfos == null || certs.isEmpty()) {
         throw new GeneralSecurityException("No signer or no certificate in the signature");
      }
      List<byte[]> info = children(children(signerInfos).get(0));
      String digest = DIGESTS.get(HexFormat.of().formatHex(value(children(info.get(2)).get(0))));
      if (digest == null) {
         throw new GeneralSecurityException("Unknown digest algorithm");
      }
      byte[] signed = content;
      int next = 3;
      if ((info.get(3)[0] & 0xff) == 0xa0) {
         byte[] attributes = info.get(3).clone();
         boolean matched = false;
         for (byte[] attribute : children(attributes)) {
            List<byte[]> parts = children(attribute);
            if (HexFormat.of().formatHex(value(parts.get(0))).equals(MESSAGE_DIGEST)) {
               matched = Arrays.equals(value(children(parts.get(1)).get(0)), MessageDigest.getInstance(digest).digest(content));
            }
         }
         if (!matched) {
            throw new GeneralSecurityException("The document was changed after signing (message digest)");
         }
         attributes[0] = 0x31;
         signed = attributes;
         next = 4;
      }
      byte[] signatureValue = value(info.get(next + 1));
      for (X509Certificate cert : certs) {
         String key = cert.getPublicKey().getAlgorithm();
         java.security.Signature verifier = java.security.Signature.getInstance(
               digest.replace("-", "") + "with" + (key.equals("EC") ? "ECDSA" : key));
         verifier.initVerify(cert.getPublicKey());
         verifier.update(signed);
         if (verifier.verify(signatureValue)) {
            return cert;
         }
      }
      throw new GeneralSecurityException("The signature does not match the document");
   }

   /** The encodings of the elements of a DER SEQUENCE, SET or constructed tag. */
   static List<byte[]> children(byte[] tlv) {
      List<byte[]> list = new ArrayList<>();
      int[] header = header(tlv, 0);
      for (int pos = header[0], end = header[0] + header[1]; pos < end; ) {
         int[] h = header(tlv, pos);
         int total = h[0] - pos + h[1];
         list.add(Arrays.copyOfRange(tlv, pos, pos + total));
         pos += total;
      }
      return list;
   }

   static byte[] value(byte[] tlv) {
      int[] header = header(tlv, 0);
      return Arrays.copyOfRange(tlv, header[0], header[0] + header[1]);
   }

   /** {start of the value, length of the value} of the element at pos (definite lengths). */
   private static int[] header(byte[] data, int pos) {
      int len = data[pos + 1] & 0xff;
      int start = pos + 2;
      if (len > 0x80) {
         int bytes = len & 0x7f;
         len = 0;
         for (int i = 0; i < bytes; i++) {
            len = (len << 8) | (data[start++] & 0xff);
         }
      }
      return new int[] { start, len };
   }
}
