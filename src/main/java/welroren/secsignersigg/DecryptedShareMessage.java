/*
 * Protocol message that carries two byte arrays, a modulus fingerprint and a decrypted share, as
 * consecutive octet strings after the base protocol fields. Parsing reads them in that order and
 * encoding writes them in the same order, so the positions must stay matched.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

/**
 * This message struct carries a decrypted share together with a modulus fingerprint.
 */
public class DecryptedShareMessage extends ProtocolMessage
{
    private byte[] modFingerprint;
    private byte[] decryptedShare;

    @Override
    public int parseRequiredFields(final Asn1Sequence aSeq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(aSeq);

        // The fingerprint must come first; a share placed before it would be read into the wrong
        // field.
        ASN1Object itm = aSeq.get(startIndex++);

        if (itm instanceof Asn1OctetString)
        {
            try
            {
                this.modFingerprint = ((Asn1OctetString)itm).getOctets();
            }
            catch (IOException e)
            {
                // The IOException from getOctets becomes a ParseException, so callers handle a
                // single error type.
                throw new ParseException("Could not get the modulus fingerprint from the message: " + e.getMessage(), 0);
            }
        }
        else
            throw new ParseException("Parameter 'modFingerprint' is not of type ASNOctetString", 0);

        ASN1Object ds = aSeq.get(startIndex++);

        if (ds instanceof Asn1OctetString)
        {
            try
            {
                this.decryptedShare = ((Asn1OctetString)ds).getOctets();
            }
            catch (IOException e)
            {
                throw new ParseException("Could not get the decrypted share from the message: " + e.getMessage(), 0);
            }
        }
        else
            throw new ParseException("Parameter 'decryptedShare' is not of type ASNOctetString", 0);

        return startIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        sequence.add(new Asn1OctetString(this.modFingerprint));
        sequence.add(new Asn1OctetString(this.decryptedShare));
    }

    /**
     * Returns the array held by the message, not a copy, so changes made by the caller show up in
     * a later encode.
     */
    public byte[] getModFingerprint()
    {
        return this.modFingerprint;
    }

    public byte[] getDecryptedShare()
    {
        return this.decryptedShare;
    }
}
