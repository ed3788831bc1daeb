/*
 * Models the QC statements extension, a sequence of statements that each hold an OID and an
 * optional value. Decoding walks the statements and records each OID with its value as decoded by
 * CertExtension.create. It keeps the compliance, type and legislation results in their own fields
 * and notes whether any ETSI statement OID appeared. The flag constructor builds an encoded value
 * with a compliance statement and a type statement, but fills none of the decoded fields, so its
 * getters return null and format prints empty braces. format lists the recorded pairs in input
 * order.
 */
package welroren.secsignersigg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Certificate extension parser for certificate extensions of Qualified Certificate Statements.
 */
public class QcStatements extends CertExtension
{
    /**
     * Each entry is a two-element array: the statement OID at index 0, and at index 1 its decoded
     * value, or null when the statement had no value.
     */
    private List<Object[]> statementList = new ArrayList<>();

    private QcComplianceStatement qcCompliance;
    private QcTypeStatement qcType;
    private QcLegislation qcLegislation;
    private boolean hasEtsiQcStatement;

    public QcStatements(boolean electronicSignature, boolean electronicSeal, boolean websiteAuthentication)
    {
        extensionId = new ASN1ObjectIdentifier(ASN1ObjectIdentifier.QC_STATEMENTS);
        critical = false;
        Asn1Sequence seq = new Asn1Sequence(true);
        value = seq;

        // A compliance statement, then a type statement listing the selected types
        Asn1Sequence statement;
        Asn1Sequence typeStatement;

        statement = new Asn1Sequence(true);
        seq.add(statement);
        statement.add(new ASN1ObjectIdentifier(ASN1ObjectIdentifier.QCS_QC_COMPLIANCE));

        typeStatement = new Asn1Sequence(true);
        seq.add(typeStatement);
        typeStatement.add(new ASN1ObjectIdentifier(ASN1ObjectIdentifier.QCS_QC_TYPE));

        // types is added even when all three flags are false, which gives an empty type list. For
        // example, (true, false, true) yields the esign and web type OIDs in that order.
        Asn1Sequence types = new Asn1Sequence(true);
        if (electronicSignature)
        {
            types.add(
                    new ASN1ObjectIdentifier(ASN1ObjectIdentifier.QC_TYPE_ESIGN));
        }
        if (electronicSeal)
        {
            types.add(
                    new ASN1ObjectIdentifier(ASN1ObjectIdentifier.QC_TYPE_ESEAL));
        }
        if (websiteAuthentication)
        {
            types.add(
                    new ASN1ObjectIdentifier(ASN1ObjectIdentifier.QC_TYPE_WEB));
        }
        typeStatement.add(types);
    }

    /**
     * @param extId The extension ID
     * @param crit true if the extension is marked as critical.
     * @param obj The extension value object
     */
    public QcStatements(ASN1ObjectIdentifier extId, boolean crit, Asn1Object obj)
            throws ParseException
    {
        extensionId = extId;
        critical = crit;
        value = obj;

        Asn1Sequence seq = (Asn1Sequence) obj;
        Asn1Sequence statement;
        ASN1ObjectIdentifier statementId;
        Asn1Object statementValue;
        Asn1Object info;
        Asn1Object[] object;
        for (int i = 0; i < seq.size(); i++)
        {
            // The pair is listed before its value is decoded, which keeps the input order.
            object = new Asn1Object[2];
            statementList.add(object);
            statement = (Asn1Sequence) seq.get(i);
            statementId = (ASN1ObjectIdentifier) statement.get(0);
            // The |= operator accumulates across statements, so a single matching OID sets the
            // flag for all later calls.
            hasEtsiQcStatement |= statementId.matches(ASN1ObjectIdentifier.ETSI_QCS_PRIMARY)
                    || statementId.matches(ASN1ObjectIdentifier.ETSI_QCS_ALTERNATE)
                    || statementId.matches(ASN1ObjectIdentifier.ETSI_QCS_ADDITIONAL);
            object[0] = statementId;
            if (statement.size() > 1)
            {
                statementValue = statement.get(1);
                try
                {
                    // create receives the statement OID in the extension identifier position,
                    // along with the outer criticality.
                    info = CertExtension.create(statementValue, statementId, crit, false);
                    object[1] = info;
                    // If several statements decode to the same class, the last one is kept.
                    if (info instanceof QcComplianceStatement)
                    {
                        qcCompliance = (QcComplianceStatement) info;
                    }
                    if (info instanceof QcTypeStatement)
                    {
                        qcType = (QcTypeStatement) info;
                    }
                    if (info instanceof QcLegislation)
                    {
                        qcLegislation = (QcLegislation) info;
                    }
                }
                catch (Exception e)
                {
                    // Any failure while decoding a statement value, unchecked ones included, is
                    // rethrown as a ParseException carrying the original exception's text but not
                    // the exception as cause.
                    throw new ParseException("qcs " + e, 0);
                }
            }
        }
    }

    @Override
    public ASN1ObjectIdentifier getExtensionId()
    {
        // Returns the fixed identifier, not the extId handed to the decoding constructor.
        return ASN1ObjectIdentifier.valueOf(ASN1ObjectIdentifier.QC_STATEMENTS);
    }

    /**
     * @return an appropriate extension object, if the extension is included in this object, 
     *         otherwise null.
     */
    public QcComplianceStatement getQcCompliance()
    {
        return qcCompliance;
    }

    /**
     * @return an appropriate extension object, if the extension is included in this object, 
     *         otherwise null.
     */
    public QcTypeStatement getQcType()
    {
        return qcType;
    }

    /**
     * @return an appropriate extension object, if the extension is included in this object, 
     *         otherwise null.
     */
    public QcLegislation getQcLegislation()
    {
        return qcLegislation;
    }

    /**
     * @return true, if one of the ETSI QC statement IDs is included, otherwise false.
     */
    public boolean hasEtsiQcStatementFlag()
    {
        return hasEtsiQcStatement;
    }

    @Override
    public String format(String prefix, boolean first) throws ParseException
    {
        StringBuilder buf = new StringBuilder();

        String indent = prefix + "    ";
        String indent2 = indent + "    ";
        if (first)
        {
            buf.append(prefix);
        }
        buf.append("{\n");

        for (Object[] entry : statementList)
        {
            buf.append(indent);
            buf.append(entry[0].toString());

            // A statement without a value prints only its OID. A value is formatted with the
            // deeper indent and no leading prefix, because it follows " = " on the same line.
            Asn1Object statementValue = (Asn1Object) entry[1];
            if (statementValue != null)
            {
                buf.append(" = ");
                buf.append(statementValue.format(indent2, false));
            }
            buf.append("\n");
        }

        buf.append(prefix + "}");
        return buf.toString();
    }

}
