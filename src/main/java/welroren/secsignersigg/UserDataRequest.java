/*
 * Carries a UserData value as one nested ASN.1 sequence after the UserKeyedMessage fields. Parsing
 * rebuilds it from that sequence, and encoding writes its toAsn1 form in the same position.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class UserDataRequest extends UserKeyedMessage {

    private UserData userData;

    public UserDataRequest(int code, int versionNumber) {
        super(code, versionNumber);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence);

        Asn1Object userDataSequence = sequence.get(nextIndex++);
        // A non-sequence element aborts parsing; userData stays null until a successful parse, as
        // the constructor does not set it.
        if (userDataSequence instanceof Asn1Sequence) {
            this.userData = new UserData((Asn1Sequence) userDataSequence);
        } else {
            throw new ParseException("Parameter 'userData' is not of type ASNSequenceOrSet", 0);
        }

        return nextIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        sequence.add(userData.toAsn1());
    }

    public UserData getUserData() {
        return this.userData;
    }
}
