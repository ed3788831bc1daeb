package aia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the CA hosts that certificates name in their Authority Information Access
 * extension (caIssuers URLs such as http://ca.example.com/ca.cer): a plain HTTP server on a
 * loopback port that answers GET /<name> with the issuer certificate (DER,
 * application/pkix-cert) stored under that name, and 404 for any other path.
 *
 * Run: java stubs/aia/AiaHostStub.java [port] [folder with .cer/.crt/.der files]
 */
public class AiaHostStub {

   /** Starts the host on 127.0.0.1 at the port (0: any free port, see getAddress()). */
   public static HttpServer start(int port, Map<String, byte[]> certificates) throws IOException {
      Map<String, byte[]> files = new ConcurrentHashMap<>(certificates);
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/", exchange -> {
         byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
         if (body == null || !"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
         } else {
            exchange.getResponseHeaders().set("Content-Type", "application/pkix-cert");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
               out.write(body);
            }
         }
         exchange.close();
      });
      server.start();
      return server;
   }

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
      File folder = new File(args.length > 1 ? args[1] : ".");
      Map<String, byte[]> files = new ConcurrentHashMap<>();
      File[] list = folder.listFiles((dir, name) -> name.matches(".*\\.(cer|crt|der)"));
      for (File f : list == null ? new File[0] : list)
         files.put(f.getName(), Files.readAllBytes(f.toPath()));
      HttpServer server = start(port, files);
      System.out.println("AIA host stand-in serving " + files.keySet() + " on http://127.0.0.1:"
            + server.getAddress().getPort() + "/");
   }
}
