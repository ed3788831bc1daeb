/*
 * Converts the program's certificates to JDK X509 form, builds a PKIX path ending at the leaf, and
 * only then compares the leaf's names with the host. The store and root set are held for the
 * validator's lifetime and read on every call.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Validates a TLS certificate chain on the JDK's PKIX path builder: the roots are the store's
 * certificates whose fingerprints are in the root set, the chain and the store's other
 * certificates serve as intermediates; revocation is not checked. The leaf must name the host
 * in a DNS subject alternative name (or, lacking those, in its common name).
 */
public class ChainValidator implements CertChainCheck
{
  private final CertStore store;
  private final Set<CertFingerprint> roots;

  public ChainValidator(CertStore store, Set<CertFingerprint> roots)
  {
    this.store = store;
    this.roots = roots;
  }

  @Override
  public void validate(PublicKeyCertificate[] chain, String hostname) throws IOException
  {
    // Checked before anything else, because chain[0] is needed both for the leaf and for the
    // messages.
    if (chain == null || chain.length == 0)
      throw new IOException("Empty certificate chain");
    try {
      Set<TrustAnchor> anchors = new HashSet<>();
      List<Object> certs = new ArrayList<>();
      // Root-set members become anchors without name constraints, and all other store certificates
      // are only offered as intermediates.
      for (PublicKeyCertificate cert : store.getCertificates()) {
        if (roots.contains(new CertFingerprint(cert.getCertificateBytes())))
          anchors.add(new TrustAnchor(cert.toX509Certificate(), null));
        else
          certs.add(cert.toX509Certificate());
      }
      // PKIXBuilderParameters rejects an empty anchor set, so failing here gives a clearer
      // message.
      if (anchors.isEmpty())
        throw new IOException("No trusted root certificates");
      for (PublicKeyCertificate cert : chain)
        certs.add(cert.toX509Certificate());
      X509Certificate leaf = chain[0].toX509Certificate();
      X509CertSelector target = new X509CertSelector();
      // The selector pins the path's end to exactly the leaf; the rest of the chain may come in
      // any order, since it all goes into the collection store.
      target.setCertificate(leaf);
      PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, target);
      params.setRevocationEnabled(false);
      params.addCertStore(java.security.cert.CertStore.getInstance("Collection", new CollectionCertStoreParameters(certs)));
      // build throws a GeneralSecurityException when no path reaches an anchor; the built path
      // itself is not used.
      CertPathBuilder.getInstance("PKIX").build(params);
      // A null hostname skips the name check.
      if (hostname != null && !matchesHost(leaf, chain[0].getSubjectDn().getCommonName(), hostname))
        throw new IOException("The certificate " + chain[0].getSubject() + " is not issued for " + hostname);
    } catch (GeneralSecurityException e) {
      throw new IOException("Certificate chain of " + chain[0].getSubject() + " not trusted: " + e.getMessage(), e);
    }
  }

  private static boolean matchesHost(X509Certificate leaf, String commonName, String hostname) throws GeneralSecurityException
  {
    String host = hostname.toLowerCase(Locale.ROOT);
    List<String> names = new ArrayList<>();
    if (leaf.getSubjectAlternativeNames() != null)
      for (List<?> san : leaf.getSubjectAlternativeNames())
        if ((Integer)san.get(0) == 2 || (Integer)san.get(0) == 7)
          names.add(((String)san.get(1)).toLowerCase(Locale.ROOT));
    if (names.isEmpty() && commonName != null)
      names.add(commonName.toLowerCase(Locale.ROOT));
    for (String name : names)
      if (name.equals(host) || (name.startsWith("*.") && host.endsWith(name.substring(1)) && host.indexOf('.') == host.length() - name.length() + 1))
        return true;
    return false;
  }
}
