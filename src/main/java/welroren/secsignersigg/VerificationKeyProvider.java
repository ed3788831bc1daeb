package welroren.secsignersigg;

import java.security.PublicKey;

/** Gives the key that verifies a signature, where the signature's own certificate is not used. */
public interface VerificationKeyProvider {

   PublicKey getVerificationKey(XmlElement signature);
}
