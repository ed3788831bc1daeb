package welroren.secsignersigg;

import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SAML Assertion: its subject's NameID, its AuthnStatements and AttributeStatements. A
 * SubjectConfirmationData Recipient, when given, must be the expected destination; the
 * Conditions' NotBefore and NotOnOrAfter, when given, must hold now (3 minutes' leeway).
 */
public class SamlAssertion {

   private final XmlElement assertion;

   public SamlAssertion(XmlElement assertion, String destinationUrl) throws ParseException {
      this.assertion = assertion;
      XmlElement subject = assertion.getChild("Subject");
      for (XmlElement confirmation : subject == null ? new XmlElement[0] : subject.getChildren("SubjectConfirmation")) {
         XmlElement data = confirmation.getChild("SubjectConfirmationData");
         if (data != null && data.getAttribute("Recipient") != null
               && !data.getAttribute("Recipient").getValue(true).equals(destinationUrl)) {
            throw new ParseException("SAML Assertion is meant for the recipient " + data.getAttribute("Recipient").getValue(true), 0);
         }
      }
      // the same leeway as the Response's IssueInstant check
      Instant now = Instant.now();
      Instant notBefore = instant("NotBefore");
      Instant notOnOrAfter = instant("NotOnOrAfter");
      if (notBefore != null && notBefore.isAfter(now.plusSeconds(3 * 60))
            || notOnOrAfter != null && !notOnOrAfter.isAfter(now.minusSeconds(3 * 60))) {
         throw new ParseException("SAML Assertion is valid from " + notBefore + " until " + notOnOrAfter + ", not at " + now + ".", 0);
      }
   }

   /** The time of the Conditions' attribute, or null. */
   private Instant instant(String name) {
      XmlElement conditions = assertion.getChild("Conditions");
      return conditions == null || conditions.getAttribute(name) == null ? null
            : Instant.parse(conditions.getAttribute(name).getValue(false));
   }

   public List<XmlElement> getAuthnStatements() {
      return Arrays.asList(assertion.getChildren("AuthnStatement"));
   }

   public boolean isSigned() {
      return assertion.hasChild("Signature");
   }

   public List<SamlAttribute> getAttributeStatements() {
      List<SamlAttribute> statements = new ArrayList<>();
      for (XmlElement statement : assertion.getChildren("AttributeStatement")) {
         statements.add(new SamlAttribute(statement));
      }
      return statements;
   }

   /** The NameID of the subject, or null. */
   public String getNameId() {
      XmlElement subject = assertion.getChild("Subject");
      return subject == null || !subject.hasChild("NameID") ? null : subject.getChild("NameID").getText().trim();
   }
}
