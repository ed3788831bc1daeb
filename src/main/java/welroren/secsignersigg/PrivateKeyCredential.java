/*
 * Pairs a private key with its certificate in two final fields that have no setters. The
 * constructor stores both values as given and does not check them.
 */
package welroren.secsignersigg;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** A private key with its certificate, to sign or decrypt with. */
public class PrivateKeyCredential {

   private final PrivateKey privateKey;
   private final X509Certificate certificate;

   public PrivateKeyCredential(PrivateKey privateKey, X509Certificate certificate) {
      this.privateKey = privateKey;
      this.certificate = certificate;
   }

   public PrivateKey getPrivateKey() {
      return privateKey;
   }

   public X509Certificate getCertificate() {
      return certificate;
   }
}
