package smtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the SMTP mail server that notification mails go through: it accepts SMTP sessions
 * on a loopback port (HELO/EHLO, MAIL, RCPT, DATA, RSET, NOOP, QUIT), keeps each received message
 * (envelope recipients and the raw data) and prints it, delivering nothing further.
 *
 * Run: java stubs/smtp/SmtpSinkStub.java [port]
 */
public class SmtpSinkStub {

   /** A received message: its envelope recipients and its data (headers and body). */
   public record Message(List<String> recipients, String data) {
   }

   private final ServerSocket server;
   private final List<Message> messages = new CopyOnWriteArrayList<>();

   /** Starts the sink on 127.0.0.1 (port 0: any free port). */
   public SmtpSinkStub(int port) throws IOException {
      server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      Thread acceptor = new Thread(() -> {
         while (!server.isClosed()) {
            try {
               Socket socket = server.accept();
               new Thread(() -> session(socket)).start();
            } catch (IOException e) {
               // closed
            }
         }
      });
      acceptor.setDaemon(true);
      acceptor.start();
   }

   public static void main(String[] args) throws IOException, InterruptedException {
      SmtpSinkStub sink = new SmtpSinkStub(args.length > 0 ? Integer.parseInt(args[0]) : 2525);
      System.out.println("SMTP sink on 127.0.0.1:" + sink.getPort());
      Thread.currentThread().join(); // serves until stopped (Ctrl-C); the acceptor is a daemon
   }

   public int getPort() {
      return server.getLocalPort();
   }

   public List<Message> getMessages() {
      return messages;
   }

   public void stop() throws IOException {
      server.close();
   }

   private void session(Socket socket) {
      try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
         OutputStream out = socket.getOutputStream();
         reply(out, "220 localhost SMTP sink");
         List<String> recipients = new CopyOnWriteArrayList<>();
         String line;
         while ((line = in.readLine()) != null) {
            String verb = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
            switch (verb) {
               case "HELO", "EHLO", "NOOP" -> reply(out, "250 OK");
               case "MAIL" -> {
                  recipients = new CopyOnWriteArrayList<>();
                  reply(out, "250 OK");
               }
               case "RCPT" -> {
                  recipients.add(line.replaceFirst("(?i)^RCPT TO:\\s*<?([^>]*)>?.*$", "$1"));
                  reply(out, "250 OK");
               }
               case "RSET" -> {
                  recipients = new CopyOnWriteArrayList<>();
                  reply(out, "250 OK");
               }
               case "DATA" -> {
                  if (recipients.isEmpty()) {
                     reply(out, "503 No recipients");
                     break;
                  }
                  reply(out, "354 End data with <CR><LF>.<CR><LF>");
                  StringBuilder data = new StringBuilder();
                  for (String dataLine = in.readLine(); dataLine != null && !dataLine.equals("."); dataLine = in.readLine()) {
                     data.append(dataLine.startsWith("..") ? dataLine.substring(1) : dataLine).append("\r\n");
                  }
                  messages.add(new Message(List.copyOf(recipients), data.toString()));
                  System.out.println("Mail to " + recipients + ":\n" + data);
                  reply(out, "250 OK queued");
               }
               case "QUIT" -> {
                  reply(out, "221 Bye");
                  return;
               }
               default -> reply(out, "502 Command not implemented");
            }
         }
      } catch (IOException e) {
         // the client went away
      }
   }

   private static void reply(OutputStream out, String line) throws IOException {
      out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
   }
}
