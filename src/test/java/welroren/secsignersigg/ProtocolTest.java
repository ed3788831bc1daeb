/*
 * Checks the ASN.1 protocol messages of the mobile app by building their encodings from small
 * factory helpers, parsing them into each message class and encoding them again. The parameterized
 * round trip takes its rows from messages() and turns each row into bytes through message().
 * message() puts fields in front of and behind a row's own fields according to the base types the
 * instance belongs to, so it must be given the same instance that is later parsed. The remaining
 * tests cover field getters, the refusal of wrongly typed input, messages that are only ever
 * encoded, result-code names and the names and error responses of the SecPKI requests.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import welroren.mobile.bo.MobileDevice;
import welroren.secpki.api.SecPKIRequest;
import welroren.secpki.api.SecPKIResponse;

/** Mobile-app protocol messages and SecPKI requests. */
class ProtocolTest {

   /**
    * A fixed instant keeps every time field, and so every encoding, the same from run to run.
    */
   static final Date TIME = new Date(1700000000000L);

   /**
    * These one-letter factories keep the table rows short: i, u, o, b and e wrap a long, a text,
    * the UTF-8 bytes of a text, a boolean and an enumerated value.
    */
   static Asn1Object i(long v) { return new AsnInteger(BigInteger.valueOf(v)); }
   static Asn1Object u(String s) { return new Asn1Utf8String(s); }
   static Asn1Object o(String s) { return new Asn1OctetString(s.getBytes(StandardCharsets.UTF_8)); }
   static Asn1Object b(boolean v) { return Asn1Boolean.valueOf(v); }
   static Asn1Object e(long v) { return new ASN1Enumerated(BigInteger.valueOf(v)); }
   /**
    * Every optional field in the table is wrapped by this helper under its own tag number, such as
    * 10026 for the password in the LoginRequest row.
    */
   static Asn1Object t(Asn1Object v, int tag) { return new ASN1TaggedObject(v, tag, true); }
   static Asn1Sequence seq(Asn1Object... items) {
      Asn1Sequence s = new Asn1Sequence(true);
      for (Asn1Object item : items) s.add(item);
      return s;
   }
   /**
    * The list that List.of returns is unmodifiable, so a row's field lists are only read, never
    * added to.
    */
   static List<Asn1Object> l(Asn1Object... items) { return List.of(items); }
   /**
    * The simple class name goes first so that the parameterized test's name "{0}" shows which
    * message a failing row belongs to.
    */
   static Arguments row(ProtocolMessage m, List<Asn1Object> required, List<Asn1Object> optional) {
      return Arguments.of(m.getClass().getSimpleName(), m, required, optional);
   }

   /** Every message class with a value for each of its own required and optional fields. */
   static Stream<Arguments> messages() {
      List<Asn1Object> none = l();
      // Three classes read the same three-field layout, so they share one list.
      List<Asn1Object> userAuth = l(u("Alice"), i(2), o("token"));
      List<Asn1Object> twelve = new ArrayList<>();
      // ExtendedUserDataRequest gets twelve required texts, "s1" to "s12".
      for (int n = 1; n <= 12; n++) twelve.add(u("s" + n));
      List<Asn1Object> attributes = new ArrayList<>();
      // Eleven attributes, 50000 to 50010 inclusive, each holding the text "a" plus its own tag
      // number.
      for (int n = 50000; n <= 50010; n++) attributes.add(t(u("a" + n), n));
      // The constructor arguments only give each instance a starting state; parse overwrites every
      // field, so zeros, empty texts and nulls are enough.
      return Stream.of(
         row(new AuthSessionRefMessage(0, 0), l(i(123456789012L)), none),
         row(new AuthorizationMessage(0), l(u("code"), u("https://sp/cb")), none),
         row(new BasicUserKeyMessage(0, 0), none, none),
         row(new CaListMessage(0, null), l(seq(o("ca1"), o("ca2"))), none),
         row(new CertificateMessage(0, null), l(o("cert")), none),
         row(new ChallengeResponseMessage(0, 0), l(o("challenge")), l(t(o("session"), 119))),
         row(new ClaimsMessage(0, 0), l(seq(u("email"), u("name"))), none),
         row(new DecryptedShareMessage(), l(o("fingerprint"), o("share")), none),
         row(new DefaultVersionedMessage(), none, none),
         row(new DeviceChangeRequest(0, 0), l(o("old"), o("new"), u("phone"), i(3)), none),
         row(new DeviceDeleteRequest(0, 0), l(i(4)), none),
         row(new DeviceKeyResponse(), l(o("pk"), o("spk"), i(8), o("hash")),
               l(t(o("devtoken"), 10001), t(i(2), 10002), t(b(true), 106), t(u("model"), 107), t(u("os"), 108))),
         row(new DeviceRegistration(), l(new Asn1Enumerated(BigInteger.ONE), seq(u("user"), i(1)), o("pk"), o("spk"), o("hash")),
               l(t(o("devtoken"), 10001), t(u("3.1"), 10022), t(u("b7"), 10023), t(u("de"), 10025), t(u("label"), 10026),
                 t(i(2), 10002), t(b(true), 106), t(u("model"), 107), t(u("os"), 108), t(u("app"), 111),
                 t(u("a@b.example"), 120), t(b(false), 121), t(u("desc"), 125))),
         row(new DeviceRegistrationRequest(0, 0), l(o("devtoken"), o("hash"), e(2)), none),
         row(new DeviceRestore(0, 0), l(i(5)), l(t(u("restore"), 110), t(o("auth"), 109))),
         row(new DeviceSessionMessage(0, 0), l(i(6), u("Alice"), i(1), o("auth")), l(t(u("os"), 108))),
         row(new EmptyRequest(0, 0), none, none),
         row(new EmptyTag66Message(0), none, none),
         row(new EmptyTaggedMessage(), none, none),
         row(new EmptyUserKeyedMessage(0, 0), none, none),
         row(new ExtendedUserDataRequest(0), twelve, l(t(o("payload"), 112))),
         row(new LoginRequest(0, 0), l(u("Alice")), l(t(u("pw"), 10026))),
         row(new NullTaggedResponse(0, 0), none, none),
         row(new PassIconsMessage(0), l(i(7), new Asn1Time(TIME, true), o("icons")), none),
         row(new PendingSessionResponse(0, null), l(u("id1")), none),
         row(new PermissionGrantedMessage(0, false), l(b(true)), none),
         row(new PublicKeyAttributesMessage(), l(o("pk"), o("spk")), attributes),
         row(new RestorationCodeMessage(0, null), l(u("R-1")), none),
         row(new RestorationRequest(0, 0), l(u("R-1"), u("id1")), l(t(u("pw"), 10026))),
         row(new SecSignIdListMessage(0, null, null), l(seq(seq(u("id1"), u("One")), seq(u("id2")))), none),
         row(new SecSignServiceMessage(0, 0), l(u("id1"), u("service"), u("https://sp")), none),
         row(new ServerInfoRequest("", 0, ""), l(seq(u("host"), i(443), u("/id"))), none),
         row(new ServerResponse(0), none, none),
         row(new SessionIdRequest(0, 0), l(i(9)), none),
         row(new SessionOsMessage(0, 0), l(i(9)), l(t(u("os"), 108))),
         row(new ShareCountMessage(0, 0), l(i(1), i(2)), none),
         row(new SignedChallengeMessage(0, 0), l(o("signed")), l(t(o("session"), 119))),
         row(new SimpleRequestMessage(0), none, none),
         row(new UserDataMessage(0), l(seq(u("user"))), none),
         row(new UserDataRequest(0, 0), l(seq(u("user"))), none),
         row(new UserDeviceAuth(0, 0), userAuth, none),
         row(new UserDeviceAuthRequest(0, 0), userAuth, none),
         row(new UserDeviceAuthResponse(0, 0), userAuth, none),
         row(new UserIdExistsResponse(false, null), l(b(true), seq(u("host"), i(443), u("/id"))), l(t(u("ok"), 125))),
         row(new UserLoginResponse(null, 0, 0, null, null), l(u("Alice"), e(3), u("info"), u("2.0")),
               l(t(u("identity"), 102), t(u("server"), 103), t(new Asn1Time(TIME, false), 104))),
         row(new VersionNumberMessage(0, 0), l(u("2.1")), none));
   }

   /** The base fields in front of a class's own fields, then the base optional fields after them. */
   static byte[] message(ProtocolMessage m, List<Asn1Object> required, List<Asn1Object> optional) throws ParseException {
      // Every encoding starts with the message code 77, which roundTrip checks through getCode,
      // followed by the integer 2.
      Asn1Sequence s = seq(i(77), i(2));
      // LoginRequest reads 65537 as its version, so this value comes from the ClientInfoBase
      // branch.
      if (m instanceof ClientInfoBase) s.add(i(65537));
      // ServerResponse.resultCodeName maps 21 to "USER_ID_NOT_FOUND", the name checked further
      // down.
      if (m instanceof ServerResponse) s.add(i(21));
      if (m instanceof UserKeyedMessage) { s.add(u("Alice")); s.add(i(12)); }
      // A class's own required fields come after all base required fields and before any tagged
      // field.
      required.forEach(s::add);
      // For LoginRequest this adds "de" under tag 117, which getLanguage returns, and the integers
      // 3, 4 and 5 under tags 115, 116 and 118.
      if (m instanceof ClientInfoBase) {
         s.add(t(u("de"), 117)); s.add(t(i(3), 115)); s.add(t(i(4), 116)); s.add(t(i(5), 118));
      }
      if (m instanceof ServerResponse) { s.add(t(u("unknown"), 100)); s.add(t(e(2), 101)); s.add(t(u("a@b.example"), 120)); }
      if (m instanceof UserKeyedMessage) s.add(t(i(99), 10020));
      // A class's own optional fields come last, after the base types' tagged fields.
      optional.forEach(s::add);
      return s.getEncoded();
   }

   @ParameterizedTest(name = "{0}")
   @MethodSource("messages")
   void roundTrip(String name, ProtocolMessage m, List<Asn1Object> required, List<Asn1Object> optional) throws Exception {
      byte[] encoded = message(m, required, optional);
      // parse reuses the instance the row supplied; the message's own encode must then give back
      // the very same bytes.
      m.parse(encoded);
      assertEquals(77, m.getCode());
      // Byte-for-byte equality requires encode to write every parsed field in the order and with
      // the tagging it was read in.
      assertArrayEquals(encoded, m.encode(), name);
   }

   @Test
   void loginRequestReadsFields() throws Exception {
      LoginRequest m = new LoginRequest(0, 0);
      m.parse(message(m, l(u("Alice")), l(t(u("pw"), 10026))));
      // The user ID is sent as "Alice" but getUserId returns it lower-cased.
      assertEquals("alice", m.getUserId());
      assertEquals("pw", m.getPassword());
      assertEquals(65537, m.getVersionNumber());
      assertEquals("de", m.getLanguage());
   }

   @Test
   void wrongTypeIsRefused() throws Exception {
      LoginRequest login = new LoginRequest(0, 0);
      // An integer stands where the user ID text is required.
      assertThrows(ParseException.class, () -> login.parse(message(login, l(i(1)), l())));
      DeviceKeyResponse key = new DeviceKeyResponse();
      // The key length "8" arrives as a text where an integer is required.
      assertThrows(ParseException.class, () -> key.parse(message(key, l(o("pk"), o("spk"), u("8"), o("hash")), l())));
      // The version 65536 arrives as a text, and the required user ID is missing in the same
      // message.
      assertThrows(ParseException.class, () -> login.parse(seq(i(1), i(1), u("65536"), u("Alice")).getEncoded()));
      assertThrows(ParseException.class, () -> login.parse(u("not a sequence").getEncoded()));
      // The sequence ends right after the version, so the required user ID is missing.
      assertThrows(ParseException.class, () -> login.parse(seq(i(1), i(1), i(65536)).getEncoded()));
   }

   @Test
   void encodeOnlyMessages() throws Exception {
      OtpRequest otp = new OtpRequest(21, "Alice", "id1");
      // setSentBySms(true) shows up as the true flag under tag 124; tag 122 stays false.
      otp.setSentBySms(true);
      // The constructor's three arguments appear in order after the code 47, 1 and 65536.
      assertArrayEquals(seq(i(47), i(1), i(65536), i(21), u("Alice"), u("id1"), t(b(false), 122), t(b(true), 124)).getEncoded(),
            otp.encode());

      MobileDevice device = new MobileDevice();
      device.setDeviceLabel("Phone");
      device.setDeviceIndex(2L);
      device.setDeviceType(1);
      device.setDeviceModel("X1");
      device.setCreationDate(TIME);
      // The device list is decoded again so that its elements can be checked one by one.
      Asn1Sequence s = (Asn1Sequence) Asn1Parser.parse(new DeviceListMessage(0, new MobileDevice[] {device}).encode());
      // Only the first four elements are compared here; element 4 is the list of devices, checked
      // below.
      assertArrayEquals(seq(i(51), i(1), i(65536), i(0)).getEncoded(), seq(s.get(0), s.get(1), s.get(2), s.get(3)).getEncoded());
      Asn1Sequence entry = (Asn1Sequence) ((Asn1Sequence) s.get(4)).get(0);
      Asn1Sequence expected = seq(i(65536), u("Phone"), i(2), i(1), u("X1"), new Asn1Time(TIME, false));
      // The first six entry fields match the device's setters in order; the comparison goes field
      // by field because the entry holds more than six.
      for (int n = 0; n < 6; n++) assertArrayEquals(expected.get(n).getEncoded(), entry.get(n).getEncoded());
      // The entry's seventh field is only checked to be a time, not for its value.
      assertTrue(entry.get(6) instanceof Asn1Time);
      assertEquals("RFU: Last used service", entry.get(7).toString());

      // labels may be missing or fewer than the IDs
      Asn1Sequence ids = seq(i(64), i(1), i(65536), i(0), seq(seq(u("id1"), u("One")), seq(u("id2"))));
      // With one label for two IDs, the second ID is encoded as a sequence holding only the ID.
      assertArrayEquals(ids.getEncoded(), new SecSignIdListMessage(0, new String[] {"id1", "id2"}, new String[] {"One"}).encode());
      ids = seq(i(64), i(1), i(65536), i(0), seq(seq(u("id1"))));
      // A null label array gives each ID a sequence with no label at all.
      assertArrayEquals(ids.getEncoded(), new SecSignIdListMessage(0, new String[] {"id1"}, null).encode());
   }

   @Test
   void resultCodeName() {
      assertEquals("USER_ID_NOT_FOUND", ServerResponse.resultCodeName(21));
      // A code with no name gives an empty text rather than null.
      assertEquals("", ServerResponse.resultCodeName(35));
   }

   @Test
   void secPkiRequests() {
      // Each request name is this common prefix followed by a method name.
      String base = "welroren.secappserver.mobile.PKIMobileAuthSecAppServer.";
      SecPKIRequest[] requests = {new LockSecSignIdRequest(), new LockSecSignIdIrrecoverablyRequest(),
            new RequestAuthSessionRequest(), new SendEMailToSecSignIdRequest()};
      String[] names = {"lockSecSignID", "lockSecSignIDIrrecoverably", "requestAuthSession", "sendEMailToSecSignID"};
      Class<?>[] responses = {LockSecSignIdResponse.class, LockSecSignIdIrrecoverablyResponse.class,
            RequestAuthSessionResponse.class, SendEMailToSecSignIdResponse.class};
      // The three arrays are read at the same index, so their order must stay aligned.
      for (int n = 0; n < requests.length; n++) {
         assertEquals(base + names[n], requests[n].getRequestName());
         // The error response must be the request's own response class and carry the given code
         // and description unchanged.
         SecPKIResponse response = requests[n].getErrorResponse(23, "locked");
         assertSame(responses[n], response.getClass());
         assertEquals(23, response.getResultCode());
         assertEquals("locked", response.getDescription());
      }
   }
}
