/*
 * Represents an LDAP bind request in both directions. The body constructor decodes version, DN and
 * either simple or SASL credentials from a received sequence, while the setters plus encode build
 * an outgoing simple bind. The static bind helper ties these together: it writes a version 3
 * simple bind, reads one reply through LdapMessage.read and turns anything other than a bind
 * response with result code 0 into a DatabaseException. Decoding failures are rethrown as
 * FilterParseException.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/*
   BindRequest ::= [APPLICATION 0] SEQUENCE {
        version                 INTEGER (1 ..  127),
        name                    LDAPDN,
        authentication          AuthenticationChoice }
*/
public class LdapBindRequest extends LdapMessage {
	/**
	 * Context tag numbers of the authentication choice: 0 selects a simple password and 3 selects
	 * SASL; parseFields switches on the tag of the third body element.
	 */
	private static final int BASIC_AUTH = 0;
	private static final int SASL_AUTH = 3;
	/**
	 * -1 marks a value not yet parsed or set; authType stays -1 when the request has no
	 * authentication element, and encode then throws for it.
	 */
	private int version = -1;
	private int authType = -1;
	private String name;
	private String password;
	/**
	 * Stay empty strings when the request is not SASL or carries no credentials, so they are never
	 * null.
	 */
	private String saslMechanism = "";
	private String saslCredentials = "";
	
	public LdapBindRequest(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId);
		parseFields(body);
	}

	public LdapBindRequest(int messageId) {
		super(messageId);
	}
	
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getAuthType() {
		return authType;
	}
	public void setAuthType(int authType) {
		this.authType = authType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Only the version is required; a missing name becomes an empty string and a missing
	 * authentication element leaves authType at -1. An IOException while reading elements is
	 * wrapped in FilterParseException.
	 */
	private void parseFields(Asn1Sequence body) throws FilterParseException {
		try {
			version = ((AsnInteger) body.get(0)).getValue().intValue();
			if (body.size() > 1)
				this.name = new String(body.get(1).getOctets(), StandardCharsets.UTF_8);
			else
				this.name = "";
			if (body.size() > 2) {
				// Welcher Typ der Authentisierung: Basis-Authentisierung oder SASL
				this.authType = ((Asn1TaggedObject) body.get(2)).getTagNo();
				// Unknown tags are ignored and leave password and SASL fields unchanged.
				switch (authType)
				{
					case BASIC_AUTH:
						parsePassword(body);
						break;
					case SASL_AUTH:
						parseSasl(body);
						break;
					default:
						break;
				}
			}

		} catch (IOException e) {
			throw new FilterParseException("Fehler beim Empfangen der Anforderung: " + e);
		}
	}

	/**
	 * The simple choice is a tagged octet string, so its raw octets decoded as UTF-8 are the
	 * password.
	 */
	private void parsePassword(Asn1Sequence body) throws FilterParseException {
		try {
			this.password = new String(body.get(2).getOctets(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new FilterParseException("Fehler beim Empfangen der Anforderung: " + e);
		}

	}

	/**
	 * The SASL choice carries a nested sequence of mechanism and optional credentials, so its
	 * octets are parsed again as a sequence; credentials are read only when exactly two elements
	 * are present.
	 */
	private void parseSasl(Asn1Sequence body) throws FilterParseException {
		try {
			// Erzeuge Sequenz aus dem OctetString.
			Asn1Sequence sasl = new Asn1Sequence(body.get(2).getOctets(), true);
			this.saslMechanism = new String(sasl.get(0).getOctets(), StandardCharsets.UTF_8);
			if (sasl.size() == 2)
				this.saslCredentials = new String(sasl.get(1).getOctets(), StandardCharsets.UTF_8);

		} catch (IOException e)
		{
			throw new FilterParseException("Fehler beim Empfangen der Anforderung: " + e);
		} catch (ParseException e)
		{
			throw new FilterParseException("Fehler beim Parsen der Anforderung: " + e);
		}
	}

	/**
	 * Writes version and name, with an empty octet string for a null name, then the password under
	 * context tag 0, all inside application tag 0. A null password throws, and any auth type other
	 * than 0, including the unset -1, also throws.
	 */
	@Override
	protected Asn1TaggedObject encode() throws FilterParseException {
		Asn1Sequence container = new Asn1Sequence(true);
		container.add(new AsnInteger(getVersion()));
		if (getName() == null)
			container.add(new Asn1OctetString(new byte[0]));
		else
			container.add(new Asn1OctetString(getName().getBytes(StandardCharsets.UTF_8)));
		if (getAuthType() == BASIC_AUTH) {
			String password = getPassword();
			if (null == password)
				throw new FilterParseException("Password not set for BIND.");
			container.add(new Asn1TaggedObject(new Asn1OctetString(password.getBytes(StandardCharsets.UTF_8)), getAuthType(), true));
			return new Asn1TaggedObject(container, 0, true, false, true);
			
		}
// ToDo: SASL ist nicht implementiert.		
		else
			throw new FilterParseException("SASL BIND not supported.");
	}

	/**
	 * Simple bind to an LDAP server.
	 * A very simplistic implementation.
	 * 
	 * @param username is the username
	 * @param password is the password
	 * @param in       is the input
	 * @param out      is the output
	 * @throws DatabaseException if the login fails.
	 */
	public static void bind(String username, String password, InputStream in, OutputStream out, int requestId) throws DatabaseException {
		try {
			// The request always uses LDAP version 3 and simple authentication.
			LdapBindRequest bindRequest = new LdapBindRequest(requestId);
			bindRequest.setName(username);
			bindRequest.setPassword(password);
			bindRequest.setVersion(3);
			bindRequest.setAuthType(BASIC_AUTH);
			bindRequest.write(out);
			
			// Check the response message.
			LdapMessage response = LdapMessage.read(in);
			if(!(response instanceof LdapBindResponse)) {
			  // this is not necessarily a program error
			  throw new FilterParseException("Received LDAP response message type " +
			    response + ", but expected a BIND Response");
			}
			LdapBindResponse reply = (LdapBindResponse) response;
			int result = reply.getResultCode();
			AppLogger.debug("Got result code " + result + " from bind request.");
			// Any nonzero result code is a failed login, for example 49 for invalid credentials.
			if(result != 0) {
			  throw new FilterParseException("LDAP login failed: " + reply);
			}
		} catch (Exception e) {
			// Every failure, including the FilterParseExceptions thrown above, ends up as one
			// DatabaseException with the cause kept.
			throw new DatabaseException("Error binding to LDAP server: " + e, e);			
		}
	}

}
