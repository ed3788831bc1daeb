/*
 * Builds a server response with message code 64 that lists SecSign IDs with optional labels. After
 * the parent's fields comes one sequence that holds a sub-sequence per ID, with the ID first and
 * its label second when there is one. Parsing rebuilds both arrays at the same length and leaves a
 * label null where a sub-sequence has only one element.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class SecSignIdListMessage extends ServerResponse {
    private String[] secSignIds;

    private String[] secSignIdLabels;

    public SecSignIdListMessage(int resultCode, String[] secSignIds, String[] labels) {
        super(resultCode);
        setCode(64);
        this.secSignIds = secSignIds;
        this.secSignIdLabels = labels;
    }

    @Override
    public void addRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        super.addRequiredFields(asnMessage);

        Asn1Sequence seq = new Asn1Sequence(true);

        if (null != secSignIds && secSignIds.length > 0) {
            for (int i = 0; i < secSignIds.length; i++) {
                Asn1Sequence subSeq = new Asn1Sequence(true);
                subSeq.add(new Asn1Utf8String(secSignIds[i]));
                // A label is written only when the labels array reaches index i and its entry
                // there is not null. For example, IDs [a,b,c] with labels [x,null] give the
                // sub-sequences (a,x), (b) and (c).
                if (secSignIdLabels != null && i < secSignIdLabels.length && secSignIdLabels[i] != null)
                    subSeq.add(new Asn1Utf8String(secSignIdLabels[i]));

                seq.add(subSeq);
            }
        }

        // The outer sequence is always added, and it is empty for a null or empty ID array.
        asnMessage.add(seq);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        int offset = super.parseRequiredFields(asnMessage);

        Asn1Object secSignIDsSeq = asnMessage.get(offset++);

        if (secSignIDsSeq instanceof Asn1Sequence) {
            this.secSignIds = new String[((Asn1Sequence) secSignIDsSeq).size()];
            // Both arrays get the outer sequence's size, so an ID and its label share the same
            // index after parsing.
            this.secSignIdLabels = new String[((Asn1Sequence) secSignIDsSeq).size()];

            for (int i = 0; i < ((Asn1Sequence) secSignIDsSeq).size(); ++i) {
                Asn1Sequence nestedSeq = (Asn1Sequence) ((Asn1Sequence) secSignIDsSeq).get(i);
                this.secSignIds[i] = nestedSeq.get(0).toString();
                // Only a sub-sequence of exactly two elements gives a label. Any other size leaves
                // that label entry null.
                if (nestedSeq.size() == 2)
                    this.secSignIdLabels[i] = nestedSeq.get(1).toString();

            }
        } else {
            throw new ParseException("Parameter 'secSignIdsSeq' is not of type ASNSequenceOrSet", 0);
        }
        return offset;
    }
}
