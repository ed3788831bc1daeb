/*
 * Pairs a modify operation code with a partial attribute and encodes both as a sequence: the
 * enumerated operation first, then the attribute's own encoding.
 */
package welroren.secsignersigg;

import java.math.BigInteger;

public class LdapModification {
		
	private int operation;
	private PartialAttribute attribute;
	
	public LdapModification(int operation, PartialAttribute attribute) {
		this.operation = operation;
		this.attribute = attribute;
	}
	
	public Asn1Sequence encode() {
		Asn1Sequence retVal = new Asn1Sequence(true);
		retVal.add(new Asn1Enumerated(BigInteger.valueOf(this.operation)));
		retVal.add(this.attribute.encode());
		return retVal;
	}

}
