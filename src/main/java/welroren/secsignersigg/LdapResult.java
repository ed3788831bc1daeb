package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/*
 * LDAPResult ::= SEQUENCE {
 *    resultCode      ENUMERATED {
 *         success                      (0),
 *         operationsError              (1),
 *         protocolError                (2),
 *         timeLimitExceeded            (3),
 *         sizeLimitExceeded            (4),
 *         compareFalse                 (5),
 *         compareTrue                  (6),
 *         authMethodNotSupported       (7),
 *         strongAuthRequired           (8),
 *              -- 9 reserved --
 *         referral                     (10),  -- new
 *         adminLimitExceeded           (11),  -- new
 *         unavailableCriticalExtension (12),  -- new
 *         confidentialityRequired      (13),  -- new
 *         saslBindInProgress           (14),  -- new
 *         noSuchAttribute              (16),
 *         undefinedAttributeType       (17),
 *         inappropriateMatching        (18),
 *         constraintViolation          (19),
 *         attributeOrValueExists       (20),
 *         invalidAttributeSyntax       (21),
 *              -- 22-31 unused --
 *         noSuchObject                 (32),
 *         aliasProblem                 (33),
 *         invalidDNSyntax              (34),
 *              -- 35 reserved for undefined isLeaf --
 *         aliasDereferencingProblem    (36),
 *              -- 37-47 unused --
 *         inappropriateAuthentication  (48),
 *         invalidCredentials           (49),
 *         insufficientAccessRights     (50),
 *         busy                         (51),
 *         unavailable                  (52),
 *         unwillingToPerform           (53),
 *         loopDetect                   (54),
 *              -- 55-63 unused --
 *         namingViolation              (64),
 *         objectClassViolation         (65),
 *         notAllowedOnNonLeaf          (66),
 *         notAllowedOnRDN              (67),
 *         entryAlreadyExists           (68),
 *         objectClassModsProhibited    (69),
 *              -- 70 reserved for CLDAP --
 *         affectsMultipleDSAs          (71),  -- new
 *              -- 72-79 unused --
 *         other                        (80),
 *         ...  },
 *    matchedDN       LDAPDN,
 *    errorMessage    LDAPString,
 *    referral        [3] Referral OPTIONAL }	
 */
public abstract class LdapResult extends LdapMessage {
	/**
	 * Shared parser for the three LDAPResult fields. Subclasses read any elements after index 2;
	 * the optional referral is not read here.
	 */
	private int resultCode;
	private String matchedDn;
	private String diagnosticMessage;

	protected LdapResult(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId);
		try {
			// Parse the response
			this.resultCode = ((AsnInteger) body.get(0)).getValue().intValue();
			this.matchedDn = new String(body.get(1).getOctets(), StandardCharsets.UTF_8);
			this.diagnosticMessage = new String(body.get(2).getOctets(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Only I/O errors are converted here.
			throw new FilterParseException("Could not parse LDAP result: " + e);
		}
	}

	/**
	 * 0 means success. See the code list above.
	 */
	public int getResultCode() {
		return this.resultCode;
	}

	public String getDiagnosticMessage() {
		return this.diagnosticMessage;
	}

	@Override
	public String toString() {
		// Includes the raw result code number, the matched DN and the server's message.
		return "LDAP result " + this.resultCode + " for DN= " + this.matchedDn + ": " + this.diagnosticMessage;
	}

}
