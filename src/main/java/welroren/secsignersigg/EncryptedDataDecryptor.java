/*
 * Turns an XML Encryption EncryptedData element into its UTF-8 plaintext in two stages: the
 * EncryptedKey's cipher value is unwrapped with the credential's RSA private key into an AES key,
 * then the EncryptedData's own cipher value is decrypted with that key. The two private helpers
 * read the EncryptionMethod Algorithm URI and Base64-decode the CipherValue of either element,
 * throwing GeneralSecurityException when one is missing. Both the RSA padding and the AES mode are
 * chosen from those algorithm URIs.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;

/**
 * Decrypts an XML Encryption EncryptedData element: the AES key (aes128/256-cbc or -gcm) comes
 * from the EncryptedKey in its KeyInfo (or beside it), unwrapped with the private key by RSA-OAEP
 * or RSA PKCS#1 v1.5.
 */
public class EncryptedDataDecryptor {

   private final XmlElement encryptedData;
   private final PrivateKeyCredential credential;

   public EncryptedDataDecryptor(XmlElement encryptedData, PrivateKeyCredential credential) {
      this.encryptedData = encryptedData;
      this.credential = credential;
   }

   public String decrypt() throws GeneralSecurityException {
      XmlElement keyInfo = encryptedData.getChild("KeyInfo");
      // The EncryptedKey is taken from KeyInfo when it holds one, otherwise from the
      // EncryptedData's parent element, so a key placed beside the data is found too.
      XmlElement encryptedKey = keyInfo != null && keyInfo.hasChild("EncryptedKey") ? keyInfo.getChild("EncryptedKey")
            : new XmlElement((Element) encryptedData.getNode().getParentNode()).getChild("EncryptedKey");
      if (encryptedKey == null) {
         throw new GeneralSecurityException("EncryptedData without EncryptedKey");
      }
      // Only a URI containing "rsa-1_5" selects PKCS#1 v1.5; any other URI selects OAEP with SHA-1
      // and MGF1.
      Cipher rsa = Cipher.getInstance(algorithm(encryptedKey).contains("rsa-1_5") ? "RSA/ECB/PKCS1Padding"
            : "RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
      rsa.init(Cipher.UNWRAP_MODE, credential.getPrivateKey());
      Key key = rsa.unwrap(cipherValue(encryptedKey), "AES", Cipher.SECRET_KEY);
      byte[] data = cipherValue(encryptedData);
      Cipher aes;
      // The GCM cipher value is a 12-byte IV followed by the ciphertext with its 128-bit tag at
      // the end; e.g. 60 bytes give IV bytes 0 to 11 and 48 decrypted bytes, of which 16 are the
      // tag, leaving 32 plaintext bytes.
      if (algorithm(encryptedData).endsWith("-gcm")) {
         aes = Cipher.getInstance("AES/GCM/NoPadding");
         aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"), new GCMParameterSpec(128, data, 0, 12));
         return new String(aes.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
      }
      // In CBC the first 16 bytes are the IV; NoPadding is used because the XML Encryption padding
      // is stripped by hand below.
      aes = Cipher.getInstance("AES/CBC/NoPadding");
      aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"), new IvParameterSpec(data, 0, 16));
      // If the last plaintext byte is 0x05, the five final bytes are dropped before decoding as
      // UTF-8.
      byte[] plain = aes.doFinal(data, 16, data.length - 16);
      // XML Encryption padding: the last byte gives the number of padding bytes
      return new String(Arrays.copyOf(plain, plain.length - (plain[plain.length - 1] & 0xff)), StandardCharsets.UTF_8);
   }

   /**
    * Serves both the EncryptedKey and the EncryptedData element, returning the Algorithm attribute
    * of its EncryptionMethod child.
    */
   private static String algorithm(XmlElement element) throws GeneralSecurityException {
      XmlElement method = element.getChild("EncryptionMethod");
      if (method == null || method.getAttribute("Algorithm") == null) {
         throw new GeneralSecurityException("No EncryptionMethod");
      }
      return method.getAttribute("Algorithm").getValue(true);
   }

   /**
    * The MIME decoder accepts line breaks inside the Base64 text, and trimming removes the
    * whitespace around it.
    */
   private static byte[] cipherValue(XmlElement element) throws GeneralSecurityException {
      XmlElement cipherData = element.getChild("CipherData");
      if (cipherData == null || !cipherData.hasChild("CipherValue")) {
         throw new GeneralSecurityException("No CipherValue");
      }
      return Base64.getMimeDecoder().decode(cipherData.getChild("CipherValue").getText().trim());
   }
}
