/*
 * Parses a SAML 2.0 response, checks its structure and status, decrypts encrypted assertions and
 * verifies its XML signatures, all within the constructor. parseAndValidate fills the assertion
 * lists and returns how many signatures the response and its assertions declare; verifySignatures
 * then needs that count and the decrypted assertion trees. Parse errors, and verification errors
 * that are not SamlException, become SamlException with code 7, while SamlExceptions thrown inside
 * keep their own code. After construction, the getters read user name, attributes and claims from
 * the assertions collected here.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SamlResponse {

	/**
	 * The parsed top-level response element; every check and getter reads its attributes and
	 * children.
	 */
	private XmlElement responseElement;
	/**
	 * Holds decrypted assertions first, then plain ones, in document order; getters pick from this
	 * list in that order.
	 */
	private List<SamlAssertion> assertions = new LinkedList<>();
	/**
	 * Stays null unless the response has at least one EncryptedAssertion element.
	 */
	private List<SamlAssertion> encryptedAssertions;
	/**
	 * The decrypted assertion trees live outside responseElement, so verifySignatures builds a
	 * separate verifier for each of them.
	 */
	private List<XmlElement> decryptedAssertionElements = new LinkedList<>();

	/**
	 * Expects Base64 input, requires a signature and gets no private key, so a response with an
	 * encrypted assertion is rejected.
	 */
	public SamlResponse(String XmlBase64EncodedSamlResponse, String destinationUrl, List<PublicKeyCertificate> signerCertificates) throws SamlException {
		this(XmlBase64EncodedSamlResponse, true, destinationUrl, signerCertificates, true, null);
	}

	public SamlResponse(String samlResponse,
						boolean samlResponseBase64Encoded,
						String destinationUrl,
						List<PublicKeyCertificate> signerCertificates,
						boolean requireSigned,
						PrivateKeyCredential privateKeyCredential) throws SamlException {
		try {
			String samlResponseXmlString = samlResponse;
			// With samlResponseBase64Encoded false the input is parsed as raw XML.
			if (samlResponseBase64Encoded) {
				samlResponseXmlString = Base64Codec.decode(samlResponse);
			}
			Log.debug("Parsing SAML Response: " + samlResponseXmlString);
			this.responseElement = XmlParser.parse(samlResponseXmlString, null, null, false);
		} catch (Exception e) {
			String errorMsg = "The SAML Identity Broker can't parse the SAML response to xml.";
			Log.exception(e, errorMsg);
			throw new SamlException(errorMsg, 7);
		}

		try {
			Log.debug("Verifying SAML Response XML");
			int expectedNumberSignatures = parseAndValidate(destinationUrl, requireSigned, privateKeyCredential);
			// Verification runs only when at least one signature was declared; with requireSigned
			// false and no signatures, no signature check takes place.
			if (expectedNumberSignatures > 0) {
				Log.debug("Verifying SAML Response Signature");
				verifySignatures(signerCertificates, expectedNumberSignatures);
			}
		} catch (Exception e) {
			String errorMsg = "The SAML Identity Broker can't verify the SAML response.";
			Log.exception(e, errorMsg);
			// Keeps the specific code of a SamlException, such as 9 for a failed status or 8 for
			// an unknown signer, instead of replacing it with 7.
			if (e instanceof SamlException) {
				throw (SamlException) e;
			} else {
				throw new SamlException(errorMsg, 7);
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first failure throws. The result counts one signature
	 * for the response plus one per signed assertion; for example, a signed response with two
	 * assertions, one of them signed, gives 2.
	 */
	private int parseAndValidate(String destinationUrl, boolean requireSigned, PrivateKeyCredential privateKeyCredential) throws ParseException, SamlException {
		int expectedNumberSignatures = 0;

		// ID, Version and IssueInstant must be present and not empty, and Version must equal "2.0"
		// exactly.
		if (this.responseElement.getAttribute("ID") == null || this.responseElement.getAttribute("ID").getValue(false).isEmpty()) {
			throw new ParseException("SAML Response does not contain required attribute \"ID\"", 0);
		}
		if (this.responseElement.getAttribute("Version") == null || !this.responseElement.getAttribute("Version").getValue(false).equals("2.0")) {
			throw new ParseException("SAML Response does not contain required attribute \"Version\" with value \"2.0\"", 0);
		}
		if (this.responseElement.getAttribute("IssueInstant") == null || this.responseElement.getAttribute("IssueInstant").getValue(false).isEmpty()) {
			throw new ParseException("SAML Response does not contain required attribute \"IssueInstant\"", 0);
		}
		Instant issueInstant = Instant.parse(this.responseElement.getAttribute("IssueInstant").getValue(false));
		Instant currentInstant = Instant.now();
		// Up to three minutes of clock difference is allowed: an IssueInstant 120 seconds ahead of
		// now passes, 200 seconds ahead throws. An older instant is not rejected here.
		if (issueInstant.isAfter(currentInstant.plusSeconds(3 * 60))) {
			throw new ParseException("SAML Response attribute \"IssueInstant\" has the value " + issueInstant + " which is after the current date " + currentInstant + ".", 0);
		}
		if (!this.responseElement.hasChild("Status") || !this.responseElement.getChild("Status").hasChild("StatusCode")) {
			throw new ParseException("SAML Response does not contain required element \"Status\" with sub element \"StatusCode\"", 0);
		}
		String saml2PStatusCode = this.responseElement.getChild("Status").getChild("StatusCode").getAttribute("Value").getValue(false);
		// Any status other than Success throws SamlException with code 9; a nested StatusCode is
		// used as the reason before a StatusMessage.
		if (!saml2PStatusCode.equals("urn:oasis:names:tc:SAML:2.0:status:Success")) {
			String secondaryStatus = null;
			if (this.responseElement.getChild("Status").getChild("StatusCode").hasChild("StatusCode")) {
				secondaryStatus = this.responseElement.getChild("Status").getChild("StatusCode").getChild("StatusCode").getAttribute("Value").getValue(false);
			} else if (this.responseElement.getChild("Status").hasChild("StatusMessage")) {
				secondaryStatus = this.responseElement.getChild("Status").getChild("StatusMessage").getText();
			}
			throw new SamlException("SAML Response has status \"" + saml2PStatusCode + "\"" + (secondaryStatus != null ? ". Reason: \"" + secondaryStatus + "\"" : ""),
									9);
		}
		// The Destination check only runs when the attribute is present; a response without it
		// passes.
		if (this.responseElement.getAttribute("Destination") != null && !destinationUrl.equals(this.responseElement.getAttribute("Destination").getValue(false))) {
			throw new ParseException("SAML Response does not contain attribute \"Destination\" with value \"" + destinationUrl + "\"", 0);
		}
		if (this.responseElement.hasChild("Consent")) {
		}
		if (this.responseElement.hasChild("Issuer")) {
		}
		boolean responseSigned = false;
		boolean assertionsSigned = true;
		boolean atLeastOneAssertionSigned = false;
		if (this.responseElement.hasChild("Signature")) {
			responseSigned = true;
			expectedNumberSignatures++;
		}
		if (this.responseElement.hasChild("Extensions")) {
		}
		boolean atLeastOneAssertionHasAuthnStatement = false;
		if (!this.responseElement.hasChild("Assertion") && !this.responseElement.hasChild("EncryptedAssertion")) {
			throw new ParseException("SAML Response does not contain element \"Assertion\" or \"EncryptedAssertion\"", 0);
		} else {
			// Encrypted assertions are handled before plain ones, which is why they come first in
			// the assertions list.
			if (this.responseElement.hasChild("EncryptedAssertion")) {
				Log.debug("Found " + this.responseElement.getChildren("EncryptedAssertion").length + " EncryptedAssertion nodes. Trying to decrypt.");
				// A private key is needed only when an EncryptedAssertion is present.
				if (privateKeyCredential == null) {
					throw new SamlException("SAML response contains an encrypted assertion but no private key was given to decrypt it", 7);
				}
				this.encryptedAssertions = new LinkedList<>();
				for (XmlElement encryptedAssertion : this.responseElement.getChildren("EncryptedAssertion")) {
					XmlElement encryptedAssertionContent = null;
					try {
						XmlElement encryptedData = encryptedAssertion.getChild("EncryptedData");
						// The decrypted XML is parsed again on its own, and SamlAssertion then
						// works on that new tree.
						String encryptedAssertionXml = new EncryptedDataDecryptor(encryptedData, privateKeyCredential).decrypt();
						encryptedAssertionContent = XmlParser.parseBytes(encryptedAssertionXml.getBytes(StandardCharsets.UTF_8));
					} catch (Exception e) {
						Log.error("Can't decrypt SAML response encrypted data: " + e);
						throw new SamlException("Can't decrypt SAML response encrypted data", 7);
					}
					SamlAssertion assertion = new SamlAssertion(encryptedAssertionContent, destinationUrl);
					encryptedAssertions.add(assertion);
					assertions.add(assertion);
					decryptedAssertionElements.add(encryptedAssertionContent);
					if (assertion.getAuthnStatements() != null && !assertion.getAuthnStatements().isEmpty()) {
						atLeastOneAssertionHasAuthnStatement = true;
					}
					// assertionsSigned stays true only while every assertion seen so far is
					// signed.
					assertionsSigned = assertionsSigned && assertion.isSigned();
					atLeastOneAssertionSigned = atLeastOneAssertionSigned || assertion.isSigned();
					if (assertion.isSigned()) {
						expectedNumberSignatures++;
					}
				}
			}

			if (this.responseElement.hasChild("Assertion")) {
				for (XmlElement assertion : this.responseElement.getChildren("Assertion")) {
					SamlAssertion currentAssertion = new SamlAssertion(assertion, destinationUrl);
					assertions.add(currentAssertion);
					if (currentAssertion.getAuthnStatements() != null && !currentAssertion.getAuthnStatements().isEmpty()) {
						atLeastOneAssertionHasAuthnStatement = true;
					}
					assertionsSigned = assertionsSigned && currentAssertion.isSigned();
					atLeastOneAssertionSigned = atLeastOneAssertionSigned || currentAssertion.isSigned();
					if (currentAssertion.isSigned()) {
						expectedNumberSignatures++;
					}
				}
			}

			// At least one assertion needs an AuthnStatement. When signing is required, either the
			// response itself or every assertion must be signed; an unsigned response with one
			// signed and one unsigned assertion throws.
			if (!atLeastOneAssertionHasAuthnStatement) {
				throw new ParseException("SAML Response does not contain element \"AuthnStatement\"", 0);
			} else if (requireSigned && !responseSigned && !assertionsSigned) {
				throw new SamlException("Both SAML Response and contained Assertions are not signed", 7);
			} else {
				return expectedNumberSignatures;
			}
		}
	}

	/**
	 * Needs the decrypted assertion list filled by parseAndValidate. Each signature must be valid
	 * and its signer certificate must be in signerCertificates; a null list fails as soon as one
	 * signature exists.
	 */
	public void verifySignatures(List<PublicKeyCertificate> signerCertificates, int expectedNumberSignatures) throws ParseException, XmlSignatureException, SamlException {
		// the signatures of decrypted assertions are not in the response's tree: each of them has a verifier of its own
		List<XmlSignatureVerifier> verifiers = new LinkedList<>();
		// The first verifier covers the response tree, including any plain assertions inside it.
		verifiers.add(new XmlSignatureVerifier(this.responseElement));
		int foundSignatures = verifiers.get(0).getSignatureCount();
		for (XmlElement decryptedAssertion : this.decryptedAssertionElements) {
			verifiers.add(new XmlSignatureVerifier(decryptedAssertion));
			foundSignatures += verifiers.get(verifiers.size() - 1).getSignatureCount();
		}
		// A declared Signature element that the verifiers do not find as a real signature makes
		// the counts differ, and this throws before any signature is checked.
		if (foundSignatures != expectedNumberSignatures) {
			throw new ParseException("SAML Response has " + expectedNumberSignatures + " Signature elements but only " + foundSignatures + " elements actually contain a XmlSignature.", 0);
		}
		VerificationKeyProvider keySelector = null;
		int i = 0;
		for (XmlSignatureVerifier verifier : verifiers) {
			// j indexes signatures within one verifier, while i keeps counting across all
			// verifiers so error messages carry a running number.
			for (int j = 0; j < verifier.getSignatureCount(); j++, i++) {
				if (!verifier.verify(j, null, keySelector, false, false, null)) {
					throw new ParseException("SAML Response Signature (" + i + ") is not valid.", 0);
				}
				PublicKeyCertificate signerCertificate = verifier.getSignerCertificate(j);
				// Matching uses List.contains, so the certificate must be equal to one of the
				// known certificates.
				if (signerCertificates == null || !signerCertificates.contains(signerCertificate)) {
					Log.debug("SignerCerts: " + signerCertificates);
					throw new SamlException("SAML Response Signature (" + i + ") Signer is unknown: " + signerCertificate, 8);
				}
			}
		}
		Log.debug("Successfully verified " + foundSignatures + " signatures in the SAML response. The signer is one of the " + signerCertificates.size() + " known certificates from the metadata.");
	}

	/**
	 * Returns null when the response had no encrypted assertions.
	 */
	public List<SamlAssertion> getEncryptedAssertions() {
		return this.encryptedAssertions;
	}

	/**
	 * Only the first assertion with an AuthnStatement is used. With a claim name set, the first
	 * matching attribute value of that assertion is returned, or null if none matches; otherwise
	 * its NameID is returned.
	 */
	public String getAuthenticatedUsername(String usernameClaimConfig) {
		SamlAssertion assertionWithAuthnStatement = null;
		for (SamlAssertion samlAssertion : this.assertions) {
			if (!samlAssertion.getAuthnStatements().isEmpty()) {
				assertionWithAuthnStatement = samlAssertion;
				break;
			}
		}

		if (assertionWithAuthnStatement == null) {
			Log.warn("Can't get authenticated username from SAML Response because no included Assertion has an AuthnStatement");
			return null;
		} else {
			if (StringUtils.isNotEmpty(usernameClaimConfig)) {
				if (!assertionWithAuthnStatement.getAttributeStatements().isEmpty()) {
					for (SamlAttribute attr : assertionWithAuthnStatement.getAttributeStatements()) {
						String samlAttributeValue = attr.getAttributeValue(usernameClaimConfig);
						if (samlAttributeValue != null) {
							Log.debug("Getting the authenticated username from the SAML Response. Using the configured claim \"" + usernameClaimConfig + "\".");
							return samlAttributeValue;
						}
					}
				}
				Log.warn("Can't get authenticated username from SAML Response because the Assertion doesn't contain the configured Attribute " + usernameClaimConfig);
				return null;
			} else {
				Log.debug("Getting the authenticated username from the SAML Response. Using the NameID");
				return assertionWithAuthnStatement.getNameId();
			}
		}

	}

	/**
	 * Returns a JSON object with NameID and the attributes of the first assertion that has an
	 * AuthnStatement; if no assertion has one, the result is the JSON of an empty map.
	 */
	public String getAttributesJson() {
		Map<String, String> attributeMap = new HashMap<>();
		SamlAssertion assertionWithAuthnStatement = null;
		for (SamlAssertion samlAssertion : this.assertions) {
			if (!samlAssertion.getAuthnStatements().isEmpty()) {
				assertionWithAuthnStatement = samlAssertion;
				break;
			}
		}
		if (assertionWithAuthnStatement != null) {
			// NameID goes in first, so an attribute that putInto writes under the same key would
			// replace it.
			attributeMap.put("NameID", assertionWithAuthnStatement.getNameId());
			if (!assertionWithAuthnStatement.getAttributeStatements().isEmpty()) {
				for (SamlAttribute attr : assertionWithAuthnStatement.getAttributeStatements()) {
					attr.putInto(attributeMap);
				}
			}
		} else {
			Log.warn("Can't get attributes from SAML Response because no included Assertion has an AuthnStatement");
		}
		return JsonMapper.toJson(attributeMap);
	}

	/**
	 * Unlike getAuthenticatedUsername, this searches every assertion, decrypted ones first, and
	 * returns the first value found, or null.
	 */
	public String getClaim(String claimName) {
		for (SamlAssertion samlAssertion : this.assertions) {
			if (!samlAssertion.getAttributeStatements().isEmpty()) {
				for (SamlAttribute attributeStatement : samlAssertion.getAttributeStatements()) {
					String claimValue = attributeStatement.getAttributeValue(claimName);
					if (claimValue != null) {
						return claimValue;
					}
				}
			}
		}
		Log.debug("Did not find claim with name \"" + claimName + "\" in SAML Response.");
		return null;
	}

	/**
	 * Returns null when the response has no InResponseTo attribute.
	 */
	public String getInResponseTo() {
		if (this.responseElement.getAttribute("InResponseTo") == null) {
			return null;
		}
		return this.responseElement.getAttribute("InResponseTo").getValue(false);
	}
}
