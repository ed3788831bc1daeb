/*
 * Converts the ID server's address (host, port and path) between plain fields and an ASN.1
 * SEQUENCE. One constructor takes the fields, the other parses a sequence, and toAsn1 builds a
 * sequence again from the fields.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Where the app reaches the ID server: SEQUENCE { host UTF8String, port INTEGER, path UTF8String }.
 */
public class ServerInfo {

   private final String host;
   private final int port;
   private final String path;

   public ServerInfo(String host, int port, String path) {
      this.host = host;
      this.port = port;
      this.path = path;
   }

   public ServerInfo(Asn1Sequence sequence) throws ParseException {
      // The sequence must hold exactly three elements, in this order: UTF8String, INTEGER,
      // UTF8String. Anything else is rejected with error offset 0.
      if (sequence.size() != 3 || !(sequence.get(0) instanceof Asn1Utf8String)
            || !(sequence.get(1) instanceof AsnInteger) || !(sequence.get(2) instanceof Asn1Utf8String)) {
         throw new ParseException("Parameter 'serverInfo' is not a sequence of host, port and path", 0);
      }
      this.host = sequence.get(0).toString();
      this.port = ((AsnInteger) sequence.get(1)).getValue().intValue();
      this.path = sequence.get(2).toString();
   }

   public Asn1Sequence toAsn1() {
      Asn1Sequence sequence = new Asn1Sequence(true);
      // Elements are added in the order that the parsing constructor checks, so a sequence from
      // toAsn1 parses back into the same host, port and path.
      sequence.add(new Asn1Utf8String(host));
      sequence.add(new AsnInteger(BigInteger.valueOf(port)));
      sequence.add(new Asn1Utf8String(path));
      return sequence;
   }
}
