package welroren.secsignersigg;

/**
 * Certificate extension parser for SSL certificate types.
 */
public class SslCertType extends CertExtension
{
    private boolean sslClient;
    private boolean sslServer;
    private boolean sslCa;

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     */
    public SslCertType(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
    {
        extensionId = extId;
        critical = crit;
        value = obj;
        // Only the first byte is read: 0x80 is bit 0 (client), 0x40 is bit 1 (server) and 0x04 is
        // bit 5 (CA).
        ASN1BitString bits = (ASN1BitString) obj;
        // Extract bits from bit string
        int numUnused = bits.getUnusedBits();
        byte b0 = bits.getBytes()[0];
        sslClient = (b0 & 0x80) > 0;
        // A bit is read only if it falls inside the used bits. With n unused bits, 8 - n bits are
        // used, so bit 1 needs n < 7 and bit 5 needs n < 3. For example, n = 3 leaves bits 0 to 4,
        // so CA stays false.
        if (numUnused < 7)
        {
            sslServer = (b0 & 0x40) > 0;
        }
        if (numUnused < 3)
        {
            sslCa = (b0 & 0x04) > 0;
        }
    }

    public boolean isSslCa()
    {
        return sslCa;
    }

    @Override
    public ASN1ObjectIdentifier getExtensionId()
    {
        // Fixed id, independent of the constructor argument.
        return ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.SSL_CERT_TYPE);
    }

    @Override
    public String format(String prefix, boolean first)
    {
        StringBuilder buf = new StringBuilder();
        if (first)
        {
            buf.append(prefix);
        }
        if (sslClient)
        {
            buf.append("SSL-client ");
        }
        if (sslServer)
        {
            buf.append("SSL-server ");
        }
        if (sslCa)
        {
            buf.append("SSL-CA");
        }
        return buf.toString();
    }
}
