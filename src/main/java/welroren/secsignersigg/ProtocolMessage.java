package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Base of every message exchanged with the app. A message is one DER SEQUENCE: the message code
 * and the protocol version, then the required fields of each subclass in class order, then the
 * optional fields as context-tagged elements in any order.
 */
public abstract class ProtocolMessage {

   private int code;
   private int version;

   protected ProtocolMessage() {
   }

   protected ProtocolMessage(int code, int version) {
      this.code = code;
      this.version = version;
   }

   /**
    * Reads the code and the version; subclasses read their own fields from the returned index.
    */
   public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
      code = readInt(sequence, 0, "code");
      version = readInt(sequence, 1, "version");
      return 2;
   }

   private static int readInt(Asn1Sequence sequence, int index, String name) throws ParseException {
      Asn1Object object = sequence.get(index);
      if (object instanceof AsnInteger) {
         return ((AsnInteger) object).getValue().intValue();
      }
      throw new ParseException("Parameter '" + name + "' is not of type ASNInteger", 0);
   }

   public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
      sequence.add(new AsnInteger(BigInteger.valueOf(code)));
      sequence.add(new AsnInteger(BigInteger.valueOf(version)));
   }

   /**
    * Called for each tagged element after the required fields; a tag no class knows is skipped.
    */
   public void parseOptionalField(ASN1TaggedObject tagged) throws ParseException {
      Log.log("Skipping unknown optional field tagged " + tagged.getTagNumber() + " in message " + code);
   }

   public void addOptionalFields(Asn1Sequence sequence) {
   }

   /**
    * Reads this message from its DER encoding.
    */
   public void parse(byte[] encoded) throws ParseException {
      Asn1Object object = Asn1Parser.parse(encoded);
      if (!(object instanceof Asn1Sequence)) {
         throw new ParseException("Message is not of type ASNSequence", 0);
      }
      Asn1Sequence sequence = (Asn1Sequence) object;
      try {
         for (int i = parseRequiredFields(sequence); i < sequence.size(); i++) {
            Asn1Object item = sequence.get(i);
            if (item instanceof ASN1TaggedObject) {
               parseOptionalField((ASN1TaggedObject) item);
            } else {
               Log.log("Skipping untagged element " + i + " in message " + code);
            }
         }
      } catch (IndexOutOfBoundsException e) {
         throw new ParseException("Message " + code + " lacks a required field", 0);
      }
   }

   /**
    * @return the DER encoding of this message
    */
   public byte[] encode() throws ParseException {
      Asn1Sequence sequence = new Asn1Sequence(true);
      addRequiredFields(sequence);
      addOptionalFields(sequence);
      return sequence.getEncoded();
   }

   public int getCode() {
      return code;
   }

   public void setCode(int code) {
      this.code = code;
   }

   /**
    * The same as {@link #setCode(int)}.
    */
   public void setMessageType(int messageType) {
      setCode(messageType);
   }
}
