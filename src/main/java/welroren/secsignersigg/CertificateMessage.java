/*
 * Server response that adds a certificate as one octet string after the base response fields. The
 * constructor fixes message type 53 and stores the given bytes, and parsing replaces them.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Contains only an empty message header and the certificate as byte array.
 */
public class CertificateMessage extends ServerResponse {

    private byte[] certificate;

    public CertificateMessage(int resultCode, byte[] certificate) {
        super(resultCode);
        setMessageType(53);
        this.certificate = certificate;
    }

    @Override
    public int parseRequiredFields(Asn1Sequence seq) throws ParseException {
        int startIndex = super.parseRequiredFields(seq);

        try {
            ASN1Object obj = seq.get(startIndex++);

            if (obj instanceof Asn1OctetString)
                certificate = ((Asn1OctetString) obj).getOctets();
            else
                throw new ParseException("Parameter 'certificate' is not of type ASNOctetString", 0);
        } catch (Exception e) {
            // Every failure inside the try is rewrapped here, including the type-mismatch
            // ParseException just above, so callers see the "Could not decode required parameter"
            // prefix followed by the inner message.
            throw new ParseException("Could not decode required parameter: " + e.getMessage(), 0);
        }

        return startIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        sequence.add(new Asn1OctetString(certificate));
    }
}
