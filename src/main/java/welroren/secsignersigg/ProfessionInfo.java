/*
 * Parses a ProfessionInfo ASN.1 sequence by position. It reads an optional tagged naming
 * authority, a required sequence of profession items, and then optional profession OIDs, a
 * registration number and additional octets. The parsed parts back the getters and format.
 * Encoding and length calls delegate to the sequence that was read, so the encoded form is never
 * rebuilt from the fields.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ProfessionInfo extends Asn1Object implements ASN1Streamable
{
    /**
     * Kept as received, so that encoding and lengths come from the input.
     */
    private Asn1Sequence sequence;
    private NamingAuthority namingAuthority;
    private Asn1Sequence professionItems;
    private Asn1Sequence professionOids;
    private Asn1Object registrationNumber;
    private Asn1OctetString addProfessionInfo;
    private ASN1ObjectIdentifier[] professionOidArray;
    private String[] professionItemArray;

    public ProfessionInfo(Asn1Sequence seq) throws ParseException
    {
        sequence = seq;

        // seq must hold at least one element. index tracks the next position to read as optional
        // parts are consumed.
        Asn1Object obj = seq.get(0);
        int index = 0;
        if (obj instanceof ASN1TaggedObject)
        {
            // A tagged first element is taken as the naming authority, and its content must be a
            // sequence.
            namingAuthority = new NamingAuthority((Asn1Sequence)((ASN1TaggedObject)obj).getObject());
            index++;
        }

        // Profession items are required. They sit at index 1 after a naming authority, otherwise
        // at index 0.
        professionItems = (Asn1Sequence) seq.get(index);

        List<String> list = new ArrayList<>();
        for (int i = 0; i < professionItems.size(); i++)
        {
            list.add(professionItems.get(i).toString());
        }

        professionItemArray = list.toArray(new String[0]);

        index++;
        if (seq.size() > index)
        {
            obj = seq.get(index);
            // A sequence at this position is taken as profession OIDs; otherwise the element is
            // left for the registration number. For example, [items, INTEGER 5] skips the OIDs and
            // stores 5 as registrationNumber.
            if (obj instanceof Asn1Sequence)
            {
                professionOids = (Asn1Sequence) obj;
                index++;

                ArrayList<ASN1ObjectIdentifier> arrayList = new ArrayList<>();
                for (int i = 0; i < professionOids.size(); i++)
                {
                    Asn1Object object = professionOids.get(i);
                    // Every element of the OID sequence must be an OID, or parsing fails.
                    if (!(object instanceof ASN1ObjectIdentifier))
                    {
                        throw new ParseException("Profession OID " + object + " is no OID.",0);
                    }
                    arrayList.add((ASN1ObjectIdentifier) object);
                }
                professionOidArray = arrayList.toArray(new ASN1ObjectIdentifier[0]);
            }

            if (seq.size() > index)
            {
                // The next element is taken as the registration number whatever its type.
                registrationNumber = seq.get(index);
                index++;

                if (seq.size() > index)
                {
                    // The element after the registration number must be an octet string. Any
                    // further elements are ignored.
                    addProfessionInfo = (Asn1OctetString) seq.get(index);
                }
            }
        }
    }

    public String[] getProfessionItems()
    {
        // Always set by the constructor, possibly as an empty array. The internal array is
        // returned, so callers who change it change this object.
        return professionItemArray;
    }

    public ASN1ObjectIdentifier[] getProfessionOidArray()
    {
        // Returns null when the input had no profession OIDs.
        return professionOidArray;
    }

    @Override
    public byte[] getEncoded()
    {
        return sequence.getEncoded();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        sequence.writeTo(out);
    }

    @Override
    public long getLength()
    {
        return sequence.getLength();
    }

    @Override
    public long getContentLength()
    {
        return sequence.getContentLength();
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

        if (null != namingAuthority)
        {
            buf.append(indent + "namingAuthority = \n");
            buf.append(namingAuthority.format(indent, true) + "\n");
        }

        buf.append(indent + "professionItems = \n");
        buf.append(professionItems.format(indent, true) + "\n");

        if (null != professionOids)
        {
            buf.append(indent + "professionOids = \n");
            buf.append(professionOids.format(indent, true) + "\n");
        }

        if (null != registrationNumber)
        {
            buf.append(indent + "registrationNumber = " + registrationNumber + "\n");
        }

        if (null != addProfessionInfo)
        {
            buf.append(indent + "addProfessionInfo = " + addProfessionInfo + "\n");
        }

        buf.append(prefix + "}");
        return buf.toString();
    }

}
