/*
 * Tests the program's own DER encoder and parser and the certificate, name, extension and eID card
 * types built on them, through their public parse, encode and format calls. Many checks are round
 * trips: a value is encoded, parsed back with Asn1Parser and compared by getter, by byte or
 * against a fixed hex fixture. The helpers keys, cert, san and caIssuers create throwaway EC
 * certificates at run time, which the chain tests pass to CertChainValidator. The chain tests
 * change process-wide state (the current AppConfig, a system property and static trust-store
 * fields) and put it back in finally blocks, so that state holds test values while they run.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import aia.AiaHostStub;

/** ASN.1 base, certificate extensions, names, chain validation and eID card data. */
class CertificateTest {

   /**
    * Turns hex text into bytes for the DER fixtures.
    */
   private static byte[] hex(String s) {
      return Hex.decode(s);
   }

   /**
    * Parses a whole DER Extension and lets CertExtension.parse choose the subclass from its OID;
    * callers cast to the type they expect, so a wrong choice shows up as a ClassCastException.
    */
   private static CertExtension ext(String der) throws Exception {
      return CertExtension.parse((Asn1Sequence) Asn1Parser.parse(hex(der)));
   }

   @Test
   void derRulesOfTheBase() throws Exception {
      // high tag numbers, implicit and explicit context tags, application class
      Asn1Sequence seq = new Asn1Sequence(true);
      // Tag 10020 is too large for the five low tag bits, so it uses the high-tag form: 10020 = 78
      // × 128 + 36 gives CE (78 with the continuation bit) and 24 after the 9F lead byte, as the
      // expected hex shows.
      seq.add(new ASN1TaggedObject(new Asn1Utf8String("pw"), 10020, true));
      // This form writes A2 03 followed by the complete inner UTF8String TLV: a constructed
      // context tag 2 that wraps the inner element.
      seq.add(new Asn1TaggedObject(new Asn1Utf8String("x"), 2, false, true, false));
      // The outer length 0x0B = 11 is the six bytes of the high-tag element (three tag bytes, a
      // length byte and "pw") plus the five bytes of the wrapped "x".
      assertEquals("300B9FCE24027077A2030C0178", Hex.toHexString(seq.getEncoded()));
      Asn1Sequence back = (Asn1Sequence) Asn1Parser.parse(seq.getEncoded());
      // The implicit tag drops the inner type, so the reader must name UTF_8_STRING to decode the
      // content; the explicit tag at index 1 carries its own type.
      assertEquals("pw", ((ASN1TaggedObject) back.get(0)).getObject(Asn1.UTF_8_STRING).toString());
      assertEquals("x", ((Asn1TaggedObject) back.get(1)).getObject().toString());
      // 0x42 is application class, primitive, tag 2, and the 00 length is the empty NULL content.
      assertEquals("4200", Hex.toHexString(new Asn1TaggedObject(Asn1Null.NULL, 2, true, false, true).getEncoded()));
      // 0x64 is application class with the constructed bit set and tag 4, although the content is
      // empty.
      assertEquals(0x64, new Asn1TaggedObject(4, true, false, false, new byte[0]).getEncoded()[0] & 0xFF);
      // ENUMERATED is an integer, SET a sequence, times keep their kind
      Asn1Object e = Asn1Parser.parse(hex("0A0103"));
      // Tag 0A is ENUMERATED; the parser returns an ASN1Enumerated that also works as an
      // AsnInteger.
      assertInstanceOf(ASN1Enumerated.class, e);
      assertEquals(3, ((AsnInteger) e).getValue().intValue());
      // 31 is SET, and it parses to the same Asn1Sequence type as SEQUENCE.
      assertInstanceOf(Asn1Sequence.class, Asn1Parser.parse(hex("3100")));
      Date d = new Date(1700000000000L);
      // This instant has whole seconds, so the round trip through the false form gives an equal
      // Date.
      assertEquals(d, ((Asn1Time) Asn1Parser.parse(new Asn1Time(d, false).getEncoded())).getDate());
      assertEquals("2023-11-14 22:13:20 UTC", Asn1Parser.parse(new Asn1Time(d, true).getEncoded()).toString());
      // long lengths; refused input
      byte[] big = new Asn1OctetString(new byte[300]).getEncoded();
      // 300 is above 127, so the length uses the long form: 0x82 says two length bytes follow, and
      // 0x012C = 300.
      assertEquals("0482012C", Hex.toHexString(big).substring(0, 8));
      assertEquals(300, ((Asn1OctetString) Asn1Parser.parse(big)).getValue().length);
      // The header announces five content bytes but only one follows.
      assertThrows(ParseException.class, () -> Asn1Parser.parse(hex("300500")));
      // 0x80 is the indefinite length, which DER does not allow.
      assertThrows(ParseException.class, () -> Asn1Parser.parse(hex("30800000")));
      // An INTEGER needs at least one content byte.
      assertThrows(ParseException.class, () -> Asn1Parser.parse(hex("0200")));
      assertThrows(ParseException.class, () -> Asn1Parser.parse(new byte[0]));
   }

   @Test
   void readCertificateExtensions() throws Exception {
      // A critical BasicConstraints for a CA with path length 0; its re-encoding must reproduce
      // these bytes exactly, including the explicit critical flag.
      String bc = "30120603551D130101FF040830060101FF020100";
      BasicConstraints b = (BasicConstraints) ext(bc);
      assertTrue(b.isCritical() && b.isCa());
      assertEquals(0, b.getPathLenConstraint());
      assertEquals(bc, Hex.toHexString(b.getEncoded()));

      // One OCSP entry and one caIssuers entry: the OCSP location comes back as a single string,
      // the caIssuers locations as a list.
      AuthorityInfoAccess aia = (AuthorityInfoAccess) ext("305D060829A33CBFA609A008560F669EA2AC4E7DA34C661147536BBA396310DFD69C27C32C665D2D4724207AB5D4378325E33C59917DF42172BECCEA0E6116DC1B2E4BC066FFE654298D8B60B9C1AE04996DAEC4D9ECDBC8D5900EF97C70F9");
      assertEquals("http://ocsp.example.com", aia.getOcspUrl());
      assertEquals(List.of("http://ca.example.com/ca.cer"), aia.getCaIssuerUrls());

      CrlDistPoints cdp = (CrlDistPoints) ext("302E0603551D1F042730253023A021A01F861D687474703A2F2F63726C2E6578616D706C652E636F6D2F63612E63726C");
      assertArrayEquals(new String[] { "http://crl.example.com/ca.crl" }, cdp.getUris());

      // An AKI with all three optional parts: key identifier, issuer name and serial number.
      AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier) ext("302B0603551D230424302280050102030405A116A41430123110300E06035504030C07526F6F74204341820105");
      assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, aki.getKeyIdentifier());
      assertEquals("CN=Root CA", aki.getAuthorityCertIssuer().getCanonicalName());
      assertEquals(BigInteger.valueOf(5), aki.getAuthorityCertSerialNumber());

      // Two recognised purposes plus an OID the class does not know, which goes into
      // getUnknownOids instead of failing the parse.
      ExtendedKeyUsageExtension eku = (ExtendedKeyUsageExtension) ext("30220603551D25041B301906082B0601050507030106082B0601050507030206032A0304");
      assertTrue(eku.getKeyPurpose1() && eku.getKeyPurpose2() && !eku.getKeyPurpose3());
      assertEquals("1.2.3.4", eku.getUnknownOids().get(0).getId());

      QcStatements qc = (QcStatements) ext("303D06082B060105050701030431302F3008060604008E4601013013060604008E4601063009060704008E46010602300E060604008E460107300413026465");
      assertTrue(qc.hasEtsiQcStatementFlag());
      assertTrue(qc.getQcType().isElectronicSeal());
      assertEquals(Set.of("DE"), qc.getQcLegislation().getCountries());
      // Each attribute of this extension renders as its dotted OID and value, indented four spaces
      // inside braces.
      assertEquals("{\n    1.3.6.1.5.5.7.9.4 = DE\n}", ext("301B0603551D0904143012301006082B06010505070904310413024445").toIndentedString("", true));

      // unknown: refused when critical, kept unparsed otherwise
      assertThrows(ParseException.class, () -> ext("300C06032A03040101FF04020500"));
      CertExtension unknown = ext("300C06032A030401010004020500");
      assertInstanceOf(UnparsedCertExtension.class, unknown);
      // An unparsed extension re-encodes byte for byte.
      assertEquals("300C06032A030401010004020500", Hex.toHexString(unknown.getEncoded()));
      // a critical extension of a known type keeps parsing whatever its value
      assertInstanceOf(KeyUsageExtension.class, ext("300E0603551D0F0101FF040403020186"));
   }

   @Test
   void buildAndEncodeExtensions() throws Exception {
      // The expected hex spells out only the ASN.1 framing; the URL bytes are appended from the
      // text itself.
      String url = Hex.toHexString("http://ocsp.example.com".getBytes(StandardCharsets.US_ASCII));
      CertExtension aia = new AuthorityInfoAccess(new String[] { "http://ocsp.example.com" });
      assertEquals("303306082B0601050507010104273025302306082B060105050730018617" + url, Hex.toHexString(aia.getEncoded()));
      assertEquals("http://ocsp.example.com", ((AuthorityInfoAccess) reparse(aia)).getOcspUrl());
      String crl = Hex.toHexString("http://crl.example.com/ca.crl".getBytes(StandardCharsets.US_ASCII));
      CrlDistPoints cdp = new CrlDistPoints(new String[] { "http://crl.example.com/ca.crl" });
      assertEquals("302E0603551D1F042730253023A021A01F861D" + crl, Hex.toHexString(cdp.getEncoded()));
      assertArrayEquals(cdp.getUris(), ((CrlDistPoints) reparse(cdp)).getUris());

      // The issuer is parsed from fixed bytes, so the AKI round trip compares against a parsed
      // name rather than one built with setters.
      DistinguishedName issuer = new DistinguishedName((Asn1Sequence) Asn1Parser.parse(hex("3012311030" + "0E06035504030C07526F6F74204341")));
      // reparse encodes and then parses again, so each getter below checks that the encoder and
      // the parser agree.
      AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier) reparse(new AuthorityKeyIdentifier(new byte[] { 9 }, issuer, BigInteger.TEN));
      assertArrayEquals(new byte[] { 9 }, aki.getKeyIdentifier());
      assertEquals(issuer, aki.getAuthorityCertIssuer());
      assertEquals(BigInteger.TEN, aki.getAuthorityCertSerialNumber());
      BasicConstraints bc = (BasicConstraints) reparse(new BasicConstraints(true, 2));
      assertTrue(bc.isCritical() && bc.isCa() && bc.getPathLenConstraint() == 2);
      assertEquals("7", ((CrlNumber) reparse(new CrlNumber(BigInteger.valueOf(7)))).getNumberString());
      ExtendedKeyUsageExtension eku = (ExtendedKeyUsageExtension) reparse(
            new ExtendedKeyUsageExtension(true, false, false, false, false, false, false, true, false, false));
      // The reparsed value keeps the critical flag and purposes 1 and 9, and purpose 2 stays
      // unset.
      assertTrue(eku.isCritical() && eku.getKeyPurpose1() && eku.getKeyPurpose9() && !eku.getKeyPurpose2());
      QcStatements qc = (QcStatements) reparse(new QcStatements(false, true, false));
      assertTrue(qc.getQcType().isElectronicSeal() && qc.hasEtsiQcStatementFlag());
      assertEquals("Hello", ((StringValueExtension) reparse(new StringValueExtension("Hello"))).getValue());

      PublicKeyCertificate cert = cert("Leaf", "Leaf", keys(), null);
      // An IsisReqCertificate wrapping a certificate round-trips to an equal PublicKeyCertificate.
      IsisReqCertificate isis = (IsisReqCertificate) reparse(new IsisReqCertificate(cert));
      assertEquals(cert, isis.getPublicKeyCertificate());
   }

   /**
    * Encodes the extension and parses the bytes back through the same OID dispatch as ext,
    * returning a new object.
    */
   private static CertExtension reparse(CertExtension e) throws Exception {
      return CertExtension.parse((Asn1Sequence) Asn1Parser.parse(e.getEncoded()));
   }

   @Test
   void renderExtensionsAsText() throws Exception {
      // BasicConstraints renders as a single sentence instead of a brace block.
      assertEquals("Certificate belongs to a CA. Maximum allowed path length = 0",
            ext("30120603551D130101FF040830060101FF020100").toIndentedString("", true));
      assertEquals("{\n    OCSP URL = http://ocsp.example.com\n}",
            new AuthorityInfoAccess(new String[] { "http://ocsp.example.com" }).toIndentedString("", true));
      // Built from the int constructor without a certificate, the value renders as an empty block.
      assertEquals("{\n}", new IsisReqCertificate(1).format("", true));
      // format and toIndentedString stand for each other
      CertExtension s = new StringValueExtension("Hello");
      assertEquals("  Hello", s.toIndentedString("  ", true));
      assertEquals("7", new CrlNumber(BigInteger.valueOf(7)).format("", true));
      // Key usage shows its bit-string bytes as hex, without the unused-bits count.
      assertEquals("86", ext("300E0603551D0F0101FF040403020186").format("", true));
      // implicit primitive tags show as text or hex, constructed content as its objects
      assertEquals("SEQUENCE {\n    [2] a.example\n    [1] a@b.c\n    [7] 0A010203\n    [0] 5\n}",
            Asn1Parser.parse(hex("301D8209612E6578616D706C6581056140622E6387040A010203A003020105")).format("", true));
      // a SubjectAltName's entries show as their GeneralNames, an IP address as its address
      assertEquals("SEQUENCE {\n    DNS = a.example\n    email = a@b.c\n    IP = 10.1.2.3\n    IP = 2001:db8::17\n    [0] 020105\n}",
            ext("30380603551D110431302F8209612E6578616D706C6581056140622E6387040A010203871020010DB8000000000000000000000017A003020105")
            .format("", true));
   }

   @Test
   void distinguishedNames() throws Exception {
      // A name whose RDNs are in the order C, O, CN.
      byte[] der = hex("3038310B30090603550406130244453110300E060355040A0C074578616D706C653117301506035504030C0E4D6178204D75737465726D616E6E");
      DistinguishedName dn = new DistinguishedName((Asn1Sequence) Asn1Parser.parse(der));
      // The canonical form lists the RDNs starting from the last one.
      assertEquals("CN=Max Mustermann,O=Example,C=DE", dn.getCanonicalName());
      // The display name joins only CN and O.
      assertEquals("Max Mustermann, Example", dn.getDisplayName());
      assertEquals("DE", dn.getCountry());
      assertArrayEquals(der, dn.getEncoded());

      // The setters run in C, O, CN order, the same order as the parsed name.
      DistinguishedName built = new DistinguishedName();
      built.setCountry("DE");
      built.setOrganization("Example");
      built.setCommonName("Max Mustermann");
      assertEquals("Max Mustermann", built.getCommonName());
      // strict matching compares the texts (PrintableString and UTF8String alike), loose the encodings
      assertEquals(dn, built);
      // Loose matching compares encodings, and the two names differ in string types, so it fails
      // even though equals holds.
      assertFalse(dn.matchesWith(built, false));
      // hashCode follows equals, so it must also ignore the string type.
      assertEquals(dn.hashCode(), built.hashCode());
      assertTrue(dn.compareTo(built) > 0 && built.compareTo(dn) < 0);
      // Setting C again replaces DE, as the byte match with a fresh FR name shows.
      built.setCountry("FR");
      assertFalse(dn.equals(built));
      // a set value replaces the old one, each organizational unit is an entry of its own
      DistinguishedName fr = new DistinguishedName();
      fr.setCountry("FR");
      fr.setOrganization("Example");
      fr.setCommonName("Max Mustermann");
      assertArrayEquals(fr.getEncoded(), built.getEncoded());
      // Each OU becomes its own RDN; the OU added last appears first because the canonical name is
      // printed from the last RDN.
      built.addOrganizationalUnit("Sales");
      built.addOrganizationalUnit("IT");
      assertEquals("OU=IT,OU=Sales,CN=Max Mustermann,O=Example,C=FR", built.getCanonicalName());
      assertEquals(built.getCanonicalName(), new DistinguishedName((Asn1Sequence) Asn1Parser.parse(built.getEncoded())).getCanonicalName());
   }

   @Test
   void httpsChainValidation() throws Exception {
      KeyPair rootKeys = keys(), caKeys = keys(), leafKeys = keys();
      // A self-signed root marked as a CA with no path length limit.
      PublicKeyCertificate root = cert("Test Root", "Test Root", rootKeys, rootKeys.getPrivate(), new BasicConstraints(true, null));
      PublicKeyCertificate ca = cert("Test CA", "Test Root", caKeys, rootKeys.getPrivate(), new BasicConstraints(true, null));
      AppConfig config = new AppConfig();
      // Only the root is trusted through the config; setCurrent makes it global, so the finally
      // block resets it.
      config.setTrustedCertificates(List.of(root.getCertificateBytes()));
      AppConfig.setCurrent(config);
      // Port 0 lets the OS pick a free port; the stub serves the intermediate under /ca.cer.
      HttpServer host = AiaHostStub.start(0, Map.of("ca.cer", ca.getCertificateBytes()));
      try {
         String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/ca.cer";
         // The leaf points to the stub through a caIssuers entry and names localhost in its SAN,
         // the host name validated below.
         PublicKeyCertificate leaf = cert("localhost", "Test CA", leafKeys, caKeys.getPrivate(), san("localhost"), caIssuers(url));
         CertChainValidator validator = new CertChainValidator();
         validator.validate(new PublicKeyCertificate[] { leaf, ca }, "localhost");
         // the missing intermediate comes from the AIA host
         validator.validate(new PublicKeyCertificate[] { leaf }, "localhost");
         // The same valid chain, but the host name does not appear in the SAN.
         assertThrows(IOException.class, () -> validator.validate(new PublicKeyCertificate[] { leaf, ca }, "example.com"));
         KeyPair other = keys();
         // Signed by a key that no trusted certificate holds, and without a caIssuers entry to
         // fetch a parent from.
         PublicKeyCertificate stranger = cert("localhost", "Other Root", leafKeys, other.getPrivate(), san("localhost"));
         assertThrows(IOException.class, () -> validator.validate(new PublicKeyCertificate[] { stranger }, "localhost"));
      } finally {
         host.stop(0);
         AppConfig.setCurrent(null);
      }
   }

   @Test
   void noTrustStoreTrustsNoChain() throws Exception {
      // neither the java system trust store nor the Mozilla list in the jar loads
      Field javaStore = CertChainValidator.class.getDeclaredField("javaTrustStore");
      Field mozillaStore = CertChainValidator.class.getDeclaredField("mozillaTrustStore");
      javaStore.setAccessible(true);
      mozillaStore.setAccessible(true);
      Object javaSaved = javaStore.get(null), mozillaSaved = mozillaStore.get(null);
      javaStore.set(null, null);
      mozillaStore.set(null, null);
      // The NONE store path, together with a jar that returns null for every entry, leaves the
      // validator with no trust anchors.
      System.setProperty("javax.net.ssl.trustStore", "NONE");
      JarResource jar = new JarResource("SecSigner.jar") {
         @Override
         public byte[] getBytes(String entry) {
            return null;
         }
      };
      AppConfig.setCurrent(new AppConfig() {
         @Override
         public JarResource getJarFile() {
            return jar;
         }
      });
      try {
         // Self-signed and correctly named, so only the missing trust anchor can make validation
         // fail.
         PublicKeyCertificate leaf = cert("localhost", "localhost", keys(), null, san("localhost"));
         assertThrows(IOException.class, () -> new CertChainValidator().validate(new PublicKeyCertificate[] { leaf }, "localhost"));
      } finally {
         System.clearProperty("javax.net.ssl.trustStore");
         AppConfig.setCurrent(null);
         // The saved stores go back so that later tests find them already loaded.
         javaStore.set(null, javaSaved);
         mozillaStore.set(null, mozillaSaved);
      }
   }

   /**
    * A non-critical SubjectAltName holding one dNSName, the implicit [2] IA5String form of a
    * GeneralName.
    */
   private static CertExtension san(String dns) throws Exception {
      Asn1Sequence names = new Asn1Sequence(true);
      names.add(new ASN1TaggedObject(new Asn1Ia5String(dns), 2, true));
      return new SubjectAltNameExtension(ASN1ObjectIdentifier.of(Asn1ObjectIdentifier.OID_SUBJECT_ALT_NAME), false, names);
   }

   /**
    * A non-critical AIA with one caIssuers AccessDescription whose location is a [6] URI
    * GeneralName.
    */
   private static CertExtension caIssuers(String url) throws Exception {
      Asn1Sequence ad = new Asn1Sequence(true);
      ad.add(ASN1ObjectIdentifier.of(ASN1ObjectIdentifier.AD_CA_ISSUERS));
      ad.add(new ASN1TaggedObject(new Asn1Ia5String(url), 6, true));
      Asn1Sequence list = new Asn1Sequence(true);
      list.add(ad);
      return new AuthorityInfoAccess(ASN1ObjectIdentifier.of(ASN1ObjectIdentifier.AUTHORITY_INFO_ACCESS), false, list);
   }

   private static KeyPair keys() throws Exception {
      KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
      g.initialize(256);
      return g.generateKeyPair();
   }

   /** A certificate signed with ECDSA-SHA256 by the signer (self-signed when null). */
   private static PublicKeyCertificate cert(String subject, String issuer, KeyPair keys, PrivateKey signer, CertExtension... exts) throws Exception {
      Asn1Sequence alg = new Asn1Sequence(true);
      // The ECDSA-with-SHA-256 identifier, matching the Signature algorithm below; the same
      // sequence appears in the TBS and in the outer certificate.
      alg.add(ASN1ObjectIdentifier.of(Asn1ObjectIdentifier.oid("1.2.840.10045.4.3.2")));
      Asn1Sequence validity = new Asn1Sequence(true);
      // Valid from one hour ago to one hour ahead, so the time between creating and validating a
      // certificate does not matter.
      validity.add(new Asn1Time(new Date(System.currentTimeMillis() - 3600000), false));
      validity.add(new Asn1Time(new Date(System.currentTimeMillis() + 3600000), false));
      Asn1Sequence tbs = new Asn1Sequence(true);
      // The explicit [0] version holds 2, which marks a v3 certificate, the version that may carry
      // extensions.
      tbs.add(new ASN1TaggedObject(new AsnInteger(2), 0, false));
      // nanoTime gives certificates created in one run distinct serial numbers.
      tbs.add(new AsnInteger(System.nanoTime()));
      tbs.add(alg);
      tbs.add(name(issuer));
      tbs.add(validity);
      tbs.add(name(subject));
      // The JDK encodes the public key as a SubjectPublicKeyInfo, so the parsed bytes fit straight
      // into the TBS.
      tbs.add(Asn1Parser.parse(keys.getPublic().getEncoded()));
      Asn1Sequence extensions = new Asn1Sequence(true);
      for (CertExtension e : exts)
         extensions.add(e);
      // The [3] extensions field is written only when at least one extension is given.
      if (exts.length > 0)
         tbs.add(new ASN1TaggedObject(extensions, 3, false));
      Signature s = Signature.getInstance("SHA256withECDSA");
      s.initSign(signer != null ? signer : keys.getPrivate());
      // The signature covers exactly the TBS bytes that are embedded below.
      s.update(tbs.getEncoded());
      Asn1Sequence cert = new Asn1Sequence(true);
      cert.add(tbs);
      cert.add(alg);
      // 0 unused bits, because the signature is a whole number of bytes.
      cert.add(new Asn1BitString(s.sign(), 0));
      return new PublicKeyCertificate(cert.getEncoded());
   }

   private static DistinguishedName name(String cn) {
      DistinguishedName dn = new DistinguishedName();
      dn.setCommonName(cn);
      return dn;
   }

   @Test
   void eidCardData() throws Exception {
      // A PACEInfo fixture reused below; its last INTEGER is parameter id 13.
      String paceInfo = "3012060A04007F0007020204020202010202010D";
      PaceCardAccess access = new PaceCardAccess(hex("3114" + paceInfo));
      // From this single entry, both the main and the auxiliary parameters resolve to Brainpool
      // P-256r1.
      assertInstanceOf(BrainpoolP256r1Parameters.class, access.getPaceDomainParams());
      assertInstanceOf(BrainpoolP256r1Parameters.class, access.getPaceDomainParamsAux());
      // a PACEDomainParameterInfo with standardized parameters (id 12)
      String domainInfo = "3019060904007F000702020402300C060704007F0007010202010C";
      assertInstanceOf(NistP256Parameters.class, new PaceCardAccess(hex("311B" + domainInfo)).getPaceDomainParams());

      // 81 89 is a long-form length of 137: 20 bytes of PACEInfo, a second 20-byte info and the
      // 97-byte chip authentication public key info.
      CardSecurity security = new CardSecurity(hex("318189" + paceInfo
            + "3012060A04007F00070202030202020102020101305F060904007F000702020102304F300906072A8648CE3D020103420004"
            + "0102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F40020101"));
      assertInstanceOf(BrainpoolP256r1Parameters.class, security.getPaceDomainParams());
      // EF.CardSecurity needs the chip authentication key; unknown entries abort
      assertThrows(ParseException.class, () -> new CardSecurity(hex("3114" + paceInfo)));
      // 0x1A = 26 is the 20-byte PACEInfo plus a 6-byte SEQUENCE with an unknown OID.
      assertThrows(ParseException.class, () -> new PaceCardAccess(hex("311A" + paceInfo + "300406022A03")));
   }

   @Test
   void signatureAttributesAndAdmissions() throws Exception {
      SigCreatorProduct product = new SigCreatorProduct("Signer", "1.0");
      Asn1Sequence parsed = (Asn1Sequence) Asn1Parser.parse(product.getEncoded());
      // The constructor takes the second element of the outer encoded sequence, and re-encoding
      // must give the original bytes.
      SigCreatorProduct back = new SigCreatorProduct((Asn1Sequence) parsed.get(1));
      assertEquals("Signer", back.getProductName());
      assertEquals("1.0", back.getProductVersion());
      assertArrayEquals(product.getEncoded(), back.getEncoded());
      assertTrue(back.format("", true).contains(" = Signer\n"));

      byte[] pi = hex("3030A01530131611687474703A2F2F6E612E6578616D706C6530090C07C384727A74696E300706052B240803011303313233");
      ProfessionInfo info = new ProfessionInfo((Asn1Sequence) Asn1Parser.parse(pi));
      // The UTF8String decodes to "Ärztin".
      assertArrayEquals(new String[] { "Ärztin" }, info.getProfessionItems());
      assertEquals("1.3.36.8.3.1", info.getProfessionOidArray()[0].getId());
      assertArrayEquals(pi, info.getEncoded());
      assertTrue(info.format("", true).contains("registrationNumber = 123"));

      byte[] ta = hex("3007020101020201F4");
      TimestampAccuracy accuracy = new TimestampAccuracy((Asn1Sequence) Asn1Parser.parse(ta));
      assertArrayEquals(ta, accuracy.getEncoded());
      // 0x01F4 = 500 microseconds; each field renders by name inside braces.
      assertEquals("{\n    seconds = 1\n    microseconds = 500\n}", accuracy.toIndentedString("", true));
   }
}
