package welroren.secsignersigg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import welroren.bo.EMailPattern;
import welroren.mobile.bo.SecSignID;
import welroren.user.bo.IdProfile;

/**
 * A mail to a user from the e-mail pattern of a type, built through DefaultEmailGroup: the pattern
 * of the recipient organisation's default e-mail group in the mail's language (else English), or,
 * where the organisation stores none, the pattern file (of the organisation's layout, else
 * emailpattern/pattern/&lt;name&gt;_&lt;language&gt;). Its %NAME% placeholders take the parameters. It
 * goes to the e-mail address in the recipient's ID profile over SMTP (settings mail.smtp.host,
 * mail.smtp.port, mail.from).
 */
public class NotificationMail {

   private final int patternTypeId;
   private final String language;
   private final Map<String, String> parameters = new LinkedHashMap<>();
   private SecSignID recipient;

   private NotificationMail(int patternTypeId, String language) {
      this.patternTypeId = patternTypeId;
      this.language = language;
   }

   /** The mail of that pattern type in the language ("de", "en", null for English). */
   public static NotificationMail forTemplate(int patternTypeId, String language) {
      if (EmailPatternHelper.getPatternForEmailPatternTypeId(patternTypeId).isEmpty()) {
         throw new IllegalArgumentException("No e-mail pattern " + patternTypeId);
      }
      return new NotificationMail(patternTypeId, language);
   }

   public NotificationMail setRecipient(SecSignID recipient) {
      this.recipient = recipient;
      return this;
   }

   public NotificationMail addParameter(String name, String value) {
      parameters.put("%" + name + "%", value);
      return this;
   }

   /**
    * Sends the mail to the recipient's profile address; a recipient without one is not found. A
    * failing mail server is reported as a DatabaseException, like a failing lookup.
    */
   public void send(Connection connection) throws SecSignIdNotFoundException, DatabaseException {
      IdProfile example = new IdProfile();
      example.setSecSignId(recipient);
      List<IdProfile> profiles;
      try {
         profiles = new IdProfileUpdater(AppContext.getInstance(), new ReaderOptions()).selectByExample(example, connection);
      } catch (SQLException e) {
         throw new DatabaseException("Cannot read the profile of " + recipient.getName(), e);
      }
      String address = profiles.isEmpty() ? null : profiles.get(0).getEmailAddress();
      if (StringUtils.isEmpty(address)) {
         throw new SecSignIdNotFoundException("SecSign ID " + recipient.getName() + " has no e-mail address", 10);
      }
      MailSettings mail = DefaultEmailGroup.buildMessage(pattern(connection));
      boolean html = Boolean.FALSE.equals(mail.getPlainText());
      try {
         smtp(address, fill(mail.getSubject(), false), fill(mail.getBody() == null ? "" : new String(mail.getBody(),
               StandardCharsets.UTF_8), html), html);
      } catch (IOException e) {
         throw new DatabaseException("Cannot send the mail to " + address + ": " + e.getMessage(), e);
      }
   }

   /**
    * The pattern of the recipient organisation's default group in the mail's language, else in
    * English; where the organisation stores none (or has no default group), the pattern files.
    */
   private EMailPattern pattern(Connection connection) throws DatabaseException {
      Long orgId = recipient.getOrgId();
      List<EMailPattern> stored;
      try {
         stored = DaoFactory.getDao(EMailPatternDao.class).findByTypeAndGroup(patternTypeId,
               DefaultEmailGroup.getDefaultEmailGroupId(patternTypeId, orgId, connection), orgId, connection);
      } catch (DatabaseException | SQLException e) {
         Logger.debug("No stored e-mail pattern " + patternTypeId + " in org " + orgId + ": " + e.getMessage());
         stored = List.of();
      }
      List<EMailPattern> patterns = stored.isEmpty()
            ? DefaultEmailGroup.loadPatterns(patternTypeId, 0, null, orgId, connection) : stored;
      Long english = (long) LanguageDao.getLanguageId("en");
      Long wanted = language == null ? english : (long) LanguageDao.getLanguageId(language);
      return patterns.stream().filter(p -> wanted.equals(p.getLanguageId())).findFirst()
            .or(() -> patterns.stream().filter(p -> english.equals(p.getLanguageId())).findFirst())
            .orElseThrow(() -> new DatabaseException("No e-mail pattern " + patternTypeId + " in org " + orgId));
   }

   private String fill(String text, boolean html) {
      StringBuilder filled = new StringBuilder(text == null ? "" : text);
      StringUtils.replacePlaceholders(filled, parameters, html);
      return filled.toString();
   }

   private static void smtp(String to, String subject, String body, boolean html) throws IOException {
      AppContext context = AppContext.getInstance();
      String from = context.getSetting("mail.from");
      try (Socket socket = new Socket(context.getSetting("mail.smtp.host"), Integer.parseInt(context.getSetting("mail.smtp.port")));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII))) {
         OutputStream out = socket.getOutputStream();
         expect(in, "220");
         command(out, in, "HELO localhost", "250");
         command(out, in, "MAIL FROM:<" + from + ">", "250");
         command(out, in, "RCPT TO:<" + to + ">", "250");
         command(out, in, "DATA", "354");
         String data = "From: <" + from + ">\r\nTo: <" + to + ">\r\nSubject: =?UTF-8?B?"
               + Base64.getEncoder().encodeToString(subject.getBytes(StandardCharsets.UTF_8)) + "?=\r\n"
               + "MIME-Version: 1.0\r\nContent-Type: text/" + (html ? "html" : "plain") + "; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n"
               + Base64.getMimeEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8)) + "\r\n.";
         command(out, in, data, "250");
         command(out, in, "QUIT", "221");
      }
   }

   private static void command(OutputStream out, BufferedReader in, String line, String reply) throws IOException {
      out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
      out.flush();
      expect(in, reply);
   }

   /** Reads a (multi-line) reply and checks its code. */
   private static void expect(BufferedReader in, String code) throws IOException {
      String line;
      do {
         line = in.readLine();
         if (line == null || !line.startsWith(code)) {
            throw new IOException("Mail server answered " + line);
         }
      } while (line.length() > 3 && line.charAt(3) == '-');
   }
}
