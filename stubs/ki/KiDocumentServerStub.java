package ki;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import welroren.secsignersigg.JsonMapper;
import welroren.secsignersigg.JsonParser;

/**
 * Stands in for the KI (AI) document server of the signature portal. It keeps the documents it is
 * sent in memory as word-count vectors and classifies a document by its cosine distance to the
 * stored class templates.
 * <ul>
 * <li>POST /document/save {documentName, documentText, documentType, isClassTemplate,
 * docClassTemplateId}: stores the document (a template under its type and template id) and answers
 * {documentId, documentVectorId (a string), documentText, documentName, documentType, documents:[]}.</li>
 * <li>POST /document/classify {documentName, documentText, ...}: answers {documents:[{documentEmbeddingId,
 * distance, documentType, docClassTemplateId}]}, nearest template first.</li>
 * </ul>
 * A document without text is answered {code, message}; a body that is no JSON gets status 400.
 *
 * Run (after mvn compile): java -cp target/classes stubs/ki/KiDocumentServerStub.java [port]
 */
public class KiDocumentServerStub {

   private static final class Stored {
      long id;
      Map<String, Integer> vector;
      String type;
      Object templateId;
      boolean template;
   }

   public static HttpServer start(int port) throws IOException {
      List<Stored> store = new ArrayList<>();
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/document/", exchange -> {
         Map<String, Object> request;
         try {
            request = JsonParser.parse(exchange.getRequestBody().readAllBytes()).toMap();
         } catch (Exception e) {
            send(exchange, 400, Map.of("code", "BAD_REQUEST", "message", "The body is no JSON object"));
            return;
         }
         String text = (String) request.get("documentText");
         Map<String, Integer> vector = vector(text);
         if (vector.isEmpty()) {
            send(exchange, 200, Map.of("code", "EMPTY_TEXT", "message", "The document has no text"));
            return;
         }
         Map<String, Object> answer = new LinkedHashMap<>();
         synchronized (store) {
            if (exchange.getRequestURI().getPath().equals("/document/save")) {
               Stored doc = new Stored();
               doc.id = store.size() + 1;
               doc.vector = vector;
               doc.type = (String) request.get("documentType");
               doc.templateId = request.get("docClassTemplateId");
               doc.template = Boolean.TRUE.equals(request.get("isClassTemplate"));
               store.add(doc);
               answer.put("documentId", doc.id);
               answer.put("documentVectorId", String.valueOf(doc.id));
               answer.put("documentText", text);
               answer.put("documentName", request.get("documentName"));
               answer.put("documentType", doc.type);
               answer.put("documents", List.of());
            } else if (exchange.getRequestURI().getPath().equals("/document/classify")) {
               List<Map<String, Object>> matches = new ArrayList<>();
               for (Stored doc : store) {
                  if (doc.template) {
                     Map<String, Object> match = new LinkedHashMap<>();
                     match.put("documentEmbeddingId", doc.id);
                     match.put("distance", distance(vector, doc.vector));
                     match.put("documentType", doc.type);
                     match.put("docClassTemplateId", doc.templateId);
                     matches.add(match);
                  }
               }
               matches.sort(Comparator.comparing(m -> (Double) m.get("distance")));
               answer.put("documents", matches);
            } else {
               send(exchange, 404, Map.of("code", "NOT_FOUND", "message", "Unknown endpoint"));
               return;
            }
         }
         send(exchange, 200, answer);
      });
      server.start();
      return server;
   }

   /** The words of the text (lower case) with their counts. */
   private static Map<String, Integer> vector(String text) {
      Map<String, Integer> vector = new HashMap<>();
      for (String word : (text == null ? "" : text.toLowerCase()).split("[^\\p{L}\\p{N}]+")) {
         if (!word.isEmpty()) {
            vector.merge(word, 1, Integer::sum);
         }
      }
      return vector;
   }

   /** 1 - the cosine similarity of the two vectors: 0.0 for the same words, 1.0 for none shared. */
   private static double distance(Map<String, Integer> a, Map<String, Integer> b) {
      double dot = 0;
      for (Map.Entry<String, Integer> e : a.entrySet()) {
         dot += e.getValue() * b.getOrDefault(e.getKey(), 0);
      }
      double norms = Math.sqrt(a.values().stream().mapToDouble(v -> v * v).sum())
            * Math.sqrt(b.values().stream().mapToDouble(v -> v * v).sum());
      return Math.round((1 - dot / norms) * 1e6) / 1e6;
   }

   private static void send(HttpExchange exchange, int status, Map<String, ?> json) throws IOException {
      byte[] body = JsonMapper.toJson(json).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
      exchange.close();
   }

   public static void main(String[] args) throws IOException {
      HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
      System.out.println("KI document server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
   }
}
