/*
 * Holds an isis-req-cert extension that carries either a public key certificate or an attribute
 * certificate. Decoding reads the context tag: 0 selects a public key certificate and 1 an
 * attribute certificate, each built from the octets inside. An untagged value is read as a public
 * key certificate sequence. The encoding constructors go the other way: they wrap the certificate
 * bytes, or an empty octet string for the flags-only form, under tag 0 or 1. format prints
 * whichever certificate was set.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

public class IsisReqCertificate extends CertExtension
{
    /**
     * The decoding and certificate constructors set at most one of these two fields; the
     * flags-only constructor sets neither.
     */
    private PublicKeyCertificate publicKeyCertificate;
    private AttributeCertificate attributeCertificate;

    /**
     * Decode isis-req-cert
     */
    public IsisReqCertificate(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
            throws ParseException, IOException
    {
        extensionId = extId;
        critical = crit;
        value = obj;
        if (obj instanceof ASN1TaggedObject)
        {
            ASN1TaggedObject tagObj = (ASN1TaggedObject) obj;
            int tag = tagObj.getTag();
            // Tags outside 0..1 are rejected before the octets are read, so the switch below needs
            // no default.
            if ((tag < 0) || (tag > 1))
            {
                throw new ParseException("Unknown tag in isis-req-cert: " + tag, tag);
            }

            // The tagged content is cast to an octet string; any other type fails with a
            // ClassCastException rather than a ParseException.
            byte[] data = ((Asn1OctetString) tagObj.getObject()).getOctets();

            switch (tag)
            {
            case 0:
                publicKeyCertificate = new PublicKeyCertificate(data);
                break;
            case 1:
                attributeCertificate = new AttributeCertificate(data);
                break;
            }
        }
        else
        {
            // Untagged value: decode as public key certificate
            publicKeyCertificate = new PublicKeyCertificate((Asn1Sequence) obj);
        }
    }

    /**
     * Encode an isis-req-cert
     */
    public IsisReqCertificate(CertificateType cert) throws ParseException
    {
        extensionId = ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.ISIS_REQ_CERT);
        critical = false;
        Asn1OctetString data = new Asn1OctetString(cert.getCertificateBytes());
        if (cert instanceof PublicKeyCertificate)
        {
            // Tag 0 marks a public key certificate, matching case 0 of the decoding constructor.
            value = new ASN1TaggedObject(data, 0, false);
            publicKeyCertificate = (PublicKeyCertificate) cert;
        }
        else if (cert instanceof AttributeCertificate)
        {
            value = new ASN1TaggedObject(data, 1, false);
            attributeCertificate = (AttributeCertificate) cert;
        }
        else
        {
            throw new ParseException("certType " + cert.getClass().getName(), 0);
        }
    }

    /**
     * Encode an isis-req-cert not with a certificate, but with flags only.
     *
     * @param certType 1 = public key; 2 = attribute certificate.
     * @throws ParseException
     */
    public IsisReqCertificate(int certType) throws ParseException
    {
        extensionId = ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.ISIS_REQ_CERT);
        critical = false;
        // With no certificate, the tagged value holds an empty octet string, so decoding it again
        // would hand a zero-length array to the certificate constructor.
        Asn1OctetString data = new Asn1OctetString(new byte[] {});
        // Flag values are shifted by one against the tags: certType 1 maps to tag 0 and certType 2
        // to tag 1, the attribute certificate tag. Any other value throws.
        switch (certType)
        {
        case 1:
            value = new ASN1TaggedObject(data, 0, false);
            break;
        case 2:
            value = new ASN1TaggedObject(data, 1, false);
            break;
        default:
            throw new ParseException("certType " + certType, 0);
        }
    }

    /**
     * Returns the embedded Public Key Certificate (if this class does not hold
     * an Attribute Certificate).
     *
     * @return The embedded PublicKeyCertificate
     */
    public PublicKeyCertificate getPublicKeyCertificate()
    {
        // Returns null when the extension holds an attribute certificate or was built from flags
        // only.
        return publicKeyCertificate;
    }

    @Override
    public String format(String prefix, boolean first) throws ParseException
    {
        String indent = prefix + "    ";
        StringBuilder buf = new StringBuilder();
        if (first)
        {
            buf.append(prefix);
        }
        buf.append("{\n");
        // publicKeyCertificate takes precedence. If neither certificate is set, the braces enclose
        // nothing.
        if (null != publicKeyCertificate)
        {
            buf.append(indent + "publicKeyCertificate = " + publicKeyCertificate.format(indent, true) + '\n');
        }
        else if (null != attributeCertificate)
        {
            buf.append(indent + "attributeCertificate = " + attributeCertificate.format(indent, true) + '\n');
        }

        buf.append(prefix + "}");
        return buf.toString();
    }
}
