/*
 * Base of the LDAP messages. write wraps the message id and the subclass's encode() body in one
 * SEQUENCE and sends it. read parses one ASN.1 element from the stream, takes the id and the
 * tagged operation, and picks the subclass by the APPLICATION tag number, passing it the id and
 * the body sequence.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

/*
   LDAPMessage ::= SEQUENCE {
        messageID       MessageID,
        protocolOp      CHOICE { bindRequest BindRequest, ... } }
*/
public abstract class LdapMessage {
   /**
    * Stays zero when the no-argument constructor is used.
    */
   private int messageId;

   protected LdapMessage() {
   }

   protected LdapMessage(int messageId) {
      this.messageId = messageId;
   }

   public int getMessageId() {
      return messageId;
   }

   /** The protocolOp: the message's body under its APPLICATION tag. */
   protected abstract Asn1TaggedObject encode() throws FilterParseException;

   /** Writes the message as one LDAPMessage. */
   public void write(OutputStream out) throws IOException, FilterParseException {
      Asn1Sequence message = new Asn1Sequence(true);
      message.add(new AsnInteger(messageId));
      message.add(encode());
      out.write(message.getEncoded());
      // Flushing pushes the bytes out at once, since a caller may read the reply right after
      // writing.
      out.flush();
   }

   /** Reads one LDAPMessage and makes the message its APPLICATION tag names. */
   public static LdapMessage read(InputStream in) throws IOException, FilterParseException {
      try {
         // A wrong element type raises ClassCastException and a short sequence
         // IndexOutOfBoundsException; both are caught below and rethrown as FilterParseException.
         Asn1Sequence message = (Asn1Sequence) Asn1Parser.parse(in);
         int messageId = ((AsnInteger) message.get(0)).getValue().intValue();
         Asn1TaggedObject op = (Asn1TaggedObject) message.get(1);
         // Only an APPLICATION tag names an operation; a universal or context tag is rejected.
         if (op.getTagClass() != Asn1.APPLICATION) {
            throw new FilterParseException("No LDAP operation in message " + messageId);
         }
         // Unbind is the one operation whose body is no sequence (NULL).
         Asn1Sequence body = op.getTagNo() == 2 ? null : (Asn1Sequence) op.getObject(Asn1.SEQUENCE);
         // Tag 0 is the bind request, 3 the search request, 4, 5 and 19 the search replies, 23 and
         // 24 extended ones; any number not listed here, e.g. 6, throws.
         switch (op.getTagNo()) {
            case 0:
               return new LdapBindRequest(messageId, body);
            case 1:
               return new LdapBindResponse(messageId, body);
            case 2:
               return new LdapUnbindRequest(messageId, body);
            case 3:
               return new LdapSearchRequest(messageId, body);
            case 4:
               return new LdapSearchResultEntry(messageId, body);
            case 5:
               return new LdapSearchResultDone(messageId, body);
            case 7:
               return new LdapModifyResponse(messageId, body);
            case 19:
               return new LdapSearchResultReference(messageId, body);
            case 23:
               return new LdapExtendedRequest(messageId, body);
            case 24:
               return new LdapExtendedResponse(messageId, body);
            default:
               throw new FilterParseException("Unsupported LDAP operation " + op.getTagNo()
                     + " in message " + messageId);
         }
      } catch (ParseException | ClassCastException | IndexOutOfBoundsException e) {
         // The cause's text is put into the message so the failure shows without the stack trace.
         throw new FilterParseException("Could not read an LDAP message: " + e, e);
      }
   }
}
