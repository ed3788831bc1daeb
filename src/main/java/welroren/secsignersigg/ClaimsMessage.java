/*
 * Adds an optional list of claim strings after the user and key fields of UserKeyedMessage.
 * Parsing reads the list only if an element is left in the sequence, and encoding writes it only
 * if the list is non-null, so a message without claims round-trips with claims still null.
 */
package welroren.secsignersigg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a general request message, that contains a list of claims.
 */
public class ClaimsMessage extends UserKeyedMessage
{
    /**
     * A list of claims.
     */
    private List<String> claims;
    
    public ClaimsMessage(int messageType, int version)
    {
        super(messageType, version);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence seq) throws ParseException
    {
        int startIndex = super.parseRequiredFields(seq);

        // When the sequence ends here, claims stays null and the index is returned unchanged.
        if(startIndex < seq.size())
        {
            ASN1Object item = seq.get(startIndex++);
            if(item instanceof Asn1Sequence)
            {
                Asn1Sequence s = (Asn1Sequence) item;
                this.claims = new ArrayList<String>(s.size());

                for(int p = 0 ; p < s.size() ; p++)
                {
                    // Elements are turned into strings with toString and no type check, so any
                    // element kind is accepted here.
                    this.claims.add(s.get(p).toString());
                }
            }
            else
                throw new ParseException("Parameter 'claims' is not of type ASNSequenceOrSet", 0);
        }

        return startIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException
    {
        super.addRequiredFields(sequence);

        // A null list is skipped, which matches parsing, where a missing trailing element means no
        // claims.
        if(null != this.claims)
        {
            // claims
            Asn1Sequence cl = new Asn1Sequence(true);
            for(String s : this.claims)
            {
                cl.add(new Asn1Utf8String(s));
            }

            sequence.add(cl);
        }
    }

    /**
     * Returns the claims of this message.
     *
     * @return the claims
     */
    public List<String> getClaims()
    {
        return claims;
    }
}
