/*
 * Decodes an LDAP search result reference by reading every element of the body as a UTF-8 referral
 * URL and keeping them, in order, as an array. Encoding always throws, so instances come only from
 * parsed bodies.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/*
   SearchResultReference ::= [APPLICATION 19] SEQUENCE
                                 SIZE (1..MAX) OF uri URI
*/
public class LdapSearchResultReference extends LdapMessage {
	private String[] referralUrls;

	public LdapSearchResultReference(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId);				
		List<String> referralUrlList = new ArrayList<String>();
		try {			
			for (int i = 0; i < body.size(); i++) {
				String referral = new String(body.get(i).getOctets(), StandardCharsets.UTF_8);
				referralUrlList.add(referral);
			}
		} catch (Exception e) {
			// Any failure while reading elements is wrapped with its message and cause.
			throw new FilterParseException("Could not parse LDAP SearchResultReference: "
					+ e.getMessage(), e);
		}
		referralUrls = referralUrlList.toArray(new String[0]);
	}

	@Override
	protected Asn1TaggedObject encode() throws FilterParseException {
		throw new FilterParseException("LDAP server side not implemented (LDAPServerSearchResultReference)");
	}

	public String[] getReferralUrls() {
		return referralUrls;
	}

	
}
