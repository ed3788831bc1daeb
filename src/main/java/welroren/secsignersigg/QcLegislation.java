package welroren.secsignersigg;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

/**
 * Certificate extension parser for certificate extensions of QcLegislation.
 */
public class QcLegislation extends CertExtension
{
    /**
     * Upper-cased country codes; duplicates in the input collapse to one entry.
     */
    private HashSet<String> countries = new HashSet<>();

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     */
    public QcLegislation(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
    {
        extensionId = extId;
        critical = crit;
        value = obj;

        Asn1Sequence seq = (Asn1Sequence) obj;
        Asn1Ia5String ia5String;
        for (int i = 0; i < seq.size(); i++)
        {
            ia5String = (Asn1Ia5String) seq.get(i);
            // toUpperCase without a locale follows the default locale. Lookups must use upper-case
            // codes.
            countries.add(ia5String.toString().toUpperCase());
        }
    }

    /**
     * @return A HashSet holding all the country codes enumerated in this extension.
     */
    @NotNull
    public HashSet<String> getCountries()
    {
        // Returns the live set, so changes to it alter this instance.
        return countries;
    }

    @Override
    public String format(String prefix, boolean first)
    {
        StringBuilder buf = new StringBuilder();
        if (first)
        {
            buf.append(prefix);
        }
        buf.append("Qualified certificate under the legislation of: ");

        // HashSet order is unspecified, so the country order can differ from the encoding. Each
        // code is followed by a space.
        for (String country : countries)
        {
            buf.append(country);
            buf.append(' ');
        }
        return buf.toString();
    }
}
