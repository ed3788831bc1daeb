package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;

/** The answer to one HTTP request: status, headers and body. */
public class HttpResponseWrapper {

   private final HttpExchange exchange;

   public HttpResponseWrapper(HttpExchange exchange) {
      this.exchange = exchange;
   }

   public void setHeader(String name, String value) {
      exchange.getResponseHeaders().set(name, value);
   }

   /** Adds a header value (e.g. another Set-Cookie). */
   public void addHeader(String name, String value) {
      exchange.getResponseHeaders().add(name, value);
   }

   /** Sends the status and a text body of the given content type (UTF-8). */
   public void send(int status, String contentType, CharSequence body) throws IOException {
      byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
      setHeader("Content-Type", contentType + "; charset=UTF-8");
      exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }

   /** Sends the status and the stream's content (length bytes; -1 when unknown) of the given type. */
   public void sendStream(int status, String contentType, InputStream in, long length) throws IOException {
      setHeader("Content-Type", contentType);
      exchange.sendResponseHeaders(status, length < 0 ? 0 : length);
      try (OutputStream out = exchange.getResponseBody()) {
         in.transferTo(out);
      }
   }
}
