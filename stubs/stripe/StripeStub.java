/*
 * Serves invoices held in memory over loopback HTTP. The list handler checks the bearer key,
 * filters by finalization time and status, sorts newest first and pages with starting_after and
 * limit. It embeds PDF links that point at getBaseUrl, and the PDF handler serves those links. add
 * fills the plain list, and start must run before getBaseUrl or stop.
 */
package stripe;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the Stripe API (api.stripe.com) as far as the invoicing export uses it:
 * GET /v1/invoices lists the invoices finalized in created[gte]..created[lte] (epoch seconds),
 * optionally only those with status=paid, newest first, limit at a time after the invoice
 * starting_after, as {"object":"list","data":[...],"has_more":...}; GET /invoices/<id>.pdf is
 * the invoice's PDF. Calls to /v1 need "Authorization: Bearer <secret key>".
 *
 * Run: java stubs/stripe/StripeStub.java [port] [secret key]
 * It then holds three invoices of one customer, finalized on 14.11.2023, 1.12.2023 and 2.1.2024.
 */
public class StripeStub {

   /** One invoice: id, number, currency, total and total without tax in cents, status, finalization time. */
   public record Invoice(String id, String number, String currency, long total, long totalExcludingTax, String status,
         long finalizedAt, String customer, String customerName, String customerEmail) {
   }

   private final List<Invoice> invoices = new ArrayList<>();
   private final String secretKey;
   private HttpServer server;

   public StripeStub(String secretKey) {
      this.secretKey = secretKey;
   }

   public void add(Invoice invoice) {
      invoices.add(invoice);
   }

   /** Starts the API on 127.0.0.1 at the port (0: any free port) and returns its base URL. */
   public String start(int port) throws IOException {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      // Any method and any path below /v1/invoices reach the list handler here, unlike Stripe.
      server.createContext("/v1/invoices", this::list);
      server.createContext("/invoices/", this::pdf);
      server.start();
      return getBaseUrl();
   }

   public String getBaseUrl() {
      return "http://127.0.0.1:" + server.getAddress().getPort();
   }

   public void stop() {
      server.stop(0);
   }

   private void list(HttpExchange exchange) throws IOException {
      // Only an exact Bearer header passes here, while Stripe also accepts the key as the HTTP
      // Basic username.
      if (!("Bearer " + secretKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
         send(exchange, 401, "application/json", "{\"error\":{\"type\":\"invalid_request_error\",\"message\":\"Invalid API Key provided\"}}".getBytes(StandardCharsets.UTF_8));
         return;
      }
      Map<String, String> query = new HashMap<>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
         int eq = pair.indexOf('=');
         query.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), StandardCharsets.UTF_8),
               URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
      long from = Long.parseLong(query.getOrDefault("created[gte]", "0"));
      long to = Long.parseLong(query.getOrDefault("created[lte]", String.valueOf(Long.MAX_VALUE)));
      // limit is not checked against Stripe's allowed range of 1 to 100.
      int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
      List<Invoice> matching = new ArrayList<>();
      for (Invoice invoice : invoices) {
         // created[gte] and created[lte] are compared with the finalization time here, and the
         // returned created equals it, while Stripe filters and sorts by the invoice's own
         // creation time.
         if (invoice.finalizedAt() >= from && invoice.finalizedAt() <= to
               && (query.get("status") == null || query.get("status").equals(invoice.status()))) {
            matching.add(invoice);
         }
      }
      matching.sort((a, b) -> Long.compare(b.finalizedAt(), a.finalizedAt()));
      int start = 0;
      if (query.get("starting_after") != null) {
         while (start < matching.size() && !matching.get(start).id().equals(query.get("starting_after"))) {
            start++;
         }
         start++;
      }
      int end = Math.min(matching.size(), start + limit);
      StringBuilder json = new StringBuilder("{\"object\":\"list\",\"url\":\"/v1/invoices\",\"data\":[");
      for (int i = start; i < end; i++) {
         Invoice in = matching.get(i);
         json.append(i > start ? "," : "").append("{\"id\":\"").append(in.id()).append("\",\"object\":\"invoice\",\"number\":\"")
               .append(in.number()).append("\",\"currency\":\"").append(in.currency()).append("\",\"total\":").append(in.total())
               .append(",\"total_excluding_tax\":").append(in.totalExcludingTax()).append(",\"status\":\"").append(in.status())
               .append("\",\"created\":").append(in.finalizedAt()).append(",\"status_transitions\":{\"finalized_at\":")
               .append(in.finalizedAt()).append("},\"customer\":\"").append(in.customer()).append("\",\"customer_name\":\"")
               .append(in.customerName()).append("\",\"customer_email\":\"").append(in.customerEmail())
               .append("\",\"invoice_pdf\":\"").append(getBaseUrl()).append("/invoices/").append(in.id()).append(".pdf\"}");
      }
      json.append("],\"has_more\":").append(end < matching.size()).append('}');
      send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
   }

   private void pdf(HttpExchange exchange) throws IOException {
      String name = exchange.getRequestURI().getPath().substring("/invoices/".length());
      for (Invoice invoice : invoices) {
         if (name.equals(invoice.id() + ".pdf")) {
            send(exchange, 200, "application/pdf", pdfOf("Invoice " + invoice.number()));
            return;
         }
      }
      send(exchange, 404, "text/plain", "No such invoice".getBytes(StandardCharsets.UTF_8));
   }

   /** A one-page PDF that shows the text. */
   static byte[] pdfOf(String text) {
      String content = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
      String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream" };
      StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
      List<Integer> offsets = new ArrayList<>();
      for (int i = 0; i < objects.length; i++) {
         offsets.add(pdf.length());
         pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
      }
      int xref = pdf.length();
      pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
      for (int offset : offsets) {
         pdf.append(String.format("%010d 00000 n \n", offset));
      }
      pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
      return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
   }

   private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   public static void main(String[] args) throws IOException {
      StripeStub stub = new StripeStub(args.length > 1 ? args[1] : "sk_test_stub");
      stub.add(new Invoice("in_1", "A-1", "eur", 12345, 10374, "paid", 1700000000L, "cus_1", "Example Ltd", "a@b.c"));
      stub.add(new Invoice("in_2", "A-2", "eur", 5, 4, "paid", 1701388800L, "cus_1", "Example Ltd", "a@b.c"));
      stub.add(new Invoice("in_3", "A-3", "eur", 4200, 3529, "open", 1704153600L, "cus_1", "Example Ltd", "a@b.c"));
      System.out.println("Stripe stand-in at " + stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8082));
   }
}
