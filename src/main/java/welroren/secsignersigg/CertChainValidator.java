/*
 * Validates a server certificate chain against two trust stores in turn, returning on the first
 * that accepts it. The first store holds the JVM default trust anchors plus any configured
 * certificates, and the second holds a PEM bundle read from the application jar. Each store is
 * built lazily and cached in static fields beside a set of root fingerprints, and the two
 * synchronized loaders share the class lock. If both stores reject the chain and AIA lookups are
 * allowed, the validator downloads issuer certificates named in AIA extensions and validates the
 * extended chain once more with lookups disabled. Otherwise it rethrows the last rejection, or
 * throws its own IOException when neither store could be built.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class implements a simple certificate chain validation. 
 * It checks the chain against the java system trust store and the mozilla ca certificates list in PEM format,
 * which is included in the SecSigner.jar file. The file is called cacert.pem.
 */
public class CertChainValidator implements CertChainCheck {
	
	/**
	 * Cached result of loadMozillaTrustStore; it stays null until a load yields at least one
	 * certificate, so a failed or empty load is tried again on the next call.
	 */
	private static CertStore mozillaTrustStore;
	/**
	 * Fingerprints of every certificate read from the bundle, passed to ChainValidator with the
	 * store; a new set is created at the start of each load attempt.
	 */
	private static HashSet<CertFingerprint> mozillaTrustRoots;
	/**
	 * Cached result of loadJavaTrustStore; it is set only when the table holds at least one
	 * certificate.
	 */
	private static CertStore javaTrustStore;
	/**
	 * Fingerprints of the JVM trust anchors plus configured certificates, passed with
	 * javaTrustStore to ChainValidator; a new set is created at the start of each load attempt.
	 */
	private static HashSet<CertFingerprint> javaTrustRoots;

	public CertChainValidator() {
	}

	@Override
	public void validate(PublicKeyCertificate[] chain, String hostname) throws IOException {
		// The interface entry point always allows AIA lookups.
		validateChain(chain, hostname, false);
	}
	
	/**
	 * With ignoreAia true the download step is skipped, and the recursive call at the end passes
	 * true, so recursion is at most one level deep.
	 */
	public static void validateChain(PublicKeyCertificate[] chain, String hostname, boolean ignoreAia) throws IOException {
		IOException ex = null;
		// loadJavaTrustStore also fills javaTrustRoots, so it must run before that field is read
		// when the validator is built.
		CertStore sslTrustStore = loadJavaTrustStore();
		if (sslTrustStore != null) {
			ChainValidator validator = new ChainValidator(sslTrustStore, javaTrustRoots);
			try {
				validator.validate(chain, hostname);
				Logger.debug("The HTTPS cert chain is trusted by the java system trust store");
				return;
			} catch (IOException ioex) {
				ex = ioex;
				Logger.warn("The HTTPS cert chain is not trusted by the java system trust store: " + ioex);
			}
		} else {
			Logger.warn("No certificates found in the java system trust store to validate the https cert chain.");
		}
			
		// This is reached when the java store is absent or rejects the chain; a rejection here
		// overwrites ex, so when both stores exist the Mozilla error is the one thrown.
		sslTrustStore = loadMozillaTrustStore();
		if (sslTrustStore != null) {
			ChainValidator validator = new ChainValidator(sslTrustStore, mozillaTrustRoots);
			try {
				validator.validate(chain, hostname);
				Logger.warn("The HTTPS cert chain is trusted by the mozilla trust store");
				return;
			} catch (IOException ioex) {
				ex = ioex;
				Logger.warn("The HTTPS cert chain is not trusted by the mozilla trust store: " + ioex);
			}
		} else {
			Logger.warn("No certificates found in the mozilla trust store to validate the https cert chain.");
		}

		// ex is null only when both stores failed to load, which is handled by the final else.
		if (ex != null) {
			Logger.error("The HTTPS cert chain is not trusted!");
			if (ignoreAia == false) {
				if (chain != null && chain.length > 0) {
					Logger.warn("Looking for AIA extension in certs to find URLs to missing intermediate certs.");
					// tempChain is a work queue and newChain collects the original plus downloaded
					// certificates. Downloads go into both lists, so their own AIA URLs are
					// followed as well, and the loop ends when the queue is empty.
					List<PublicKeyCertificate> tempChain = CollectionUtils.toList(chain);
					List<PublicKeyCertificate> newChain = CollectionUtils.toList(chain);
					// This holds URLs already tried, so each is fetched at most once per call,
					// which also ends cycles where certificates point at each other.
					Set<String> newCaIssuers = new HashSet<String>();
					while (tempChain.isEmpty() == false) {
						PublicKeyCertificate temp = tempChain.remove(0);
						Logger.debug("Checking certificate \"" + temp.getSubject() + "\"");
						CertExtension[] extensions = temp.getExtensions(ASN1ObjectIdentifier.of(ASN1ObjectIdentifier.AUTHORITY_INFO_ACCESS));
						if (extensions != null) {
							Logger.debug("Found AIA extension.");
							for (CertExtension extension : extensions) {
								if (((AuthorityInfoAccess)extension).getCaIssuerUrls() != null) {
									for (String caIssuer : ((AuthorityInfoAccess)extension).getCaIssuerUrls()) {
										caIssuer = caIssuer.trim();
										PublicKeyCertificate cacert = null;
										if (caIssuer != null && newCaIssuers.contains(caIssuer) == true) {
											Logger.debug("New CA Issuer in AIA extension already checked: " + caIssuer);
											continue;
										}
										// Only URLs whose lowercase form starts with "http" are
										// fetched, which covers https; other schemes are logged
										// and skipped.
										if (caIssuer != null && !caIssuer.isEmpty() && caIssuer.toLowerCase().startsWith("http") == true) {
											newCaIssuers.add(caIssuer);
											Logger.debug("Downloading CA Issuer in AIA extension: " + caIssuer);
											try {
												HttpSession httpSession = null;
												// One attempt, four redirects and a new session are
												// used when no AppConfig is present.
												int maxAttempts = 1;
												int maxRedirects = 4;
												if (AppConfig.current() != null) {
													httpSession = AppConfig.current().getSession();
													maxAttempts = AppConfig.current().getMaxAttempts();
													maxRedirects = AppConfig.current().getMaxRedirects();
												} else {
													httpSession = new HttpSession(new RandomSource(new Random()));
												}
												// The nested CertChainCheck has an empty validate
												// body, so this download does not call back into
												// validateChain.
												HttpRequest http = new HttpGetRequest(caIssuer, "GET", httpSession, maxAttempts, maxRedirects, new CertChainCheck() {
													@Override
													public void validate(PublicKeyCertificate[] chain, String hostname) throws IOException {
														// nothing to do here
													}
												}, false, 10000, null, null, null, false);
												http.execute();
												SignatureFile response = http.getResponse(false);
												// The response body is parsed as a single
												// certificate; a parse or download failure lands in
												// the catch below, which skips only this URL.
												cacert = new PublicKeyCertificate(response.getContent());
												Logger.debug("Successfully downloaded new certificate: " + cacert.getSubject());
												// The duplicate check relies on
												// PublicKeyCertificate.equals.
												if (!newChain.contains(cacert)) {
													newChain.add(cacert);
													tempChain.add(cacert);
												} else {
													Logger.debug("This certificate is already included in the cert chain. Will skip it");
												}
											} catch (Exception downloadExc) {
												Logger.error(downloadExc);
												Logger.error("Can't get certificate from URL " + caIssuer + ": " + downloadExc.getMessage());
											}
										} else {
											Logger.debug("Not a valid CA Issuer in AIA extension: " + caIssuer);
										}
									}
								} else {
									Logger.debug("AIA extension does not contain CA Issuer URL.");
								}
							}
						}
					}
					// Example: a chain holding only a leaf whose AIA yields an intermediate, whose
					// AIA yields a root, grows to 3 > 1. The three certificates are then validated
					// again with ignoreAia true, and that outcome, either a return or a throw,
					// replaces ex.
					if (newChain.size() > chain.length) {
						Logger.warn("Found " + (newChain.size() - chain.length) + " CA Issuer in AIA extension. Will add them to the cert chain and check it again.");
						validateChain(newChain.toArray(new PublicKeyCertificate[] { }), hostname, true);
						return;
					} else {
						Logger.warn("Found no CA Issuer in AIA extension");
					}
				} else {
					Logger.debug("cert chain is empty");
				}
			}
			// The last store's rejection is rethrown when AIA was skipped, the chain was empty, or
			// nothing new was downloaded.
			throw ex;
		} else {
			Logger.error("There are no root certificates in the java system trust or the mozilla ca list. Can't validate the HTTPS cert chain!");
			throw new IOException("There are no root certificates to validate the HTTPS cert chain");
		}
	}
	
	/**
	 * Load the mozilla trust store from the jar file.
	 */
	public static synchronized CertStore loadMozillaTrustStore() {
		// Because this method is synchronized on the class, like loadJavaTrustStore, concurrent
		// first calls build the store only once.
		if (mozillaTrustStore != null) {
			return mozillaTrustStore;
		}
		
		try {
			Hashtable<CertFingerprint, PublicKeyCertificate> table = new Hashtable<CertFingerprint, PublicKeyCertificate>();
			mozillaTrustRoots = new HashSet<CertFingerprint>();

			JarResource jar = null;
			// A jar from AppConfig is preferred, and otherwise "SecSigner.jar" is opened by name;
			// if that fails the error is logged and null is returned.
			if (AppConfig.current() != null) {
				jar = AppConfig.current().getJarFile();
			}
			if (jar == null) {
				try {
					jar = new JarResource("SecSigner.jar");
				} catch (Exception readJarExc) {
					Logger.error(readJarExc);
				}
			}
			if (jar == null) {
				Logger.error("Can't load Mozilla CA list from jar file because the jar file is not found");
				return null;
			}
			
			byte[] pem = jar.getBytes("cacert.pem");
			
			if (pem == null) {
				Logger.error("Can't load Mozilla CA list from jar file because cacert.pem is not found");
				return null;
			}
			
			SignatureFile[] certFiles = PemParser.parseCertificates(pem);
			for (SignatureFile certFile : certFiles) {
				// The fingerprint and the certificate object are built from the same encoded
				// bytes.
				CertFingerprint fingerprint = new CertFingerprint(certFile.getContent());
				mozillaTrustRoots.add(fingerprint);
				PublicKeyCertificate cert = new PublicKeyCertificate(certFile.getContent(), true);
				CertChainIndex.add(table, cert, null, null, null);
				Logger.trace("Imported trusted cert " + cert.getSubjectDn().getDisplayName() + " into Mozilla CA list Cert Chain Validator");
			}
			Logger.debug("Loaded " + certFiles.length + " certificates from Mozilla CA list");
			// An empty bundle returns null without caching, so later calls read the jar again.
			if (certFiles.length > 0) {
				mozillaTrustStore = new CertStore(new CertStoreConfig(table, null, null));
				return mozillaTrustStore;
			} else {
				return null;
			}
		} catch (Exception ex) {
			// Any failure returns null without caching; mozillaTrustRoots may then hold
			// fingerprints from part of the bundle.
			Logger.error(ex, "Can't read Mozilla CA list from jar");
		}
		return null;
	}
	
	/**
	 * Load the java system trust store and the trusted certificates from the properties.
	 */
	public static synchronized CertStore loadJavaTrustStore() {
		if (javaTrustStore != null) {
			return javaTrustStore;
		}
		
		try {
			Hashtable<CertFingerprint, PublicKeyCertificate> table = new Hashtable<CertFingerprint, PublicKeyCertificate>();
			javaTrustRoots = new HashSet<CertFingerprint>();
			
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the JVM's default trust store.
			tmf.init((KeyStore)null);
			
			for (TrustManager tm : tmf.getTrustManagers()) {
			    if (tm instanceof X509TrustManager) {
			        X509TrustManager xtm = (X509TrustManager) tm;
			        // Each accepted issuer of every X509 trust manager becomes a root.
			        for (X509Certificate cert : xtm.getAcceptedIssuers()) {
			        	byte[] content = cert.getEncoded();
						CertFingerprint fingerprint = new CertFingerprint(content);
						javaTrustRoots.add(fingerprint);
						PublicKeyCertificate trustedcert = new PublicKeyCertificate(content, true);
						CertChainIndex.add(table, trustedcert, null, null, null);
						Logger.trace("Imported trusted cert " + trustedcert.getSubjectDn().getDisplayName() + " into Java KeyStore Cert Chain Validator");
			        }
			     }
			}
			
			// The set size is logged, so a certificate offered by more than one trust manager
			// counts once.
			Logger.debug("Loaded " + javaTrustRoots.size() + " certificates from Java KeyStore");
			
			// Certificates from the configuration go into the same table and root set as the JVM
			// anchors.
			if (AppConfig.current() != null && AppConfig.current().getTrustedCertificates() != null) {
				List<byte[]> trustedCerts = AppConfig.current().getTrustedCertificates();
				if (!trustedCerts.isEmpty()) {
					for (byte[] content : trustedCerts) {
						CertFingerprint fingerprint = new CertFingerprint(content);
						javaTrustRoots.add(fingerprint);
						PublicKeyCertificate trustedcert = new PublicKeyCertificate(content, true);
						CertChainIndex.add(table, trustedcert, null, null, null);
						Logger.trace("Imported trusted cert " + trustedcert.getSubjectDn().getDisplayName() + " from properties into Java KeyStore Cert Chain Validator");
					}
					Logger.debug("Loaded " + trustedCerts.size() + " certificates from properties");
				}	
			}
			
			// An empty table is not cached, so the next call builds it again.
			if (table.isEmpty()) {
				return null;
			} else {
				javaTrustStore = new CertStore(new CertStoreConfig(table, null, null));
				return javaTrustStore;
			}
		} catch (Exception ex) {
			Logger.error(ex, "Can't read Java KeyStore");
		}
		return null;
	}
}
