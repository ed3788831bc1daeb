package welroren.secsignersigg;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

/**
 * The program's start. It reads server.properties from the classpath (a file named as the first
 * argument and -D system properties override it), opens the database and runs schema.sql and
 * data.sql, creates the AppContext, the component container and the HTTP server, and serves
 * until stopped.
 */
public final class Server {

   private final AppContext appContext;
   private final ComponentContainer container;
   private final HttpServer httpServer;

   private Server(AppContext appContext, HttpServer httpServer) {
      this.appContext = appContext;
      this.container = new ComponentContainer(appContext);
      this.httpServer = httpServer;
   }

   public static void main(String[] args) throws Exception {
      Server server = start(loadSettings(args.length > 0 ? args[0] : null));
      CountDownLatch stopped = new CountDownLatch(1);
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         server.stop();
         stopped.countDown();
      }));
      stopped.await();
   }

   static Properties loadSettings(String file) throws IOException {
      Properties settings = new Properties();
      try (InputStream in = Server.class.getResourceAsStream("/server.properties")) {
         settings.load(in);
      }
      if (file != null) {
         try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            settings.load(in);
         }
      }
      for (String name : System.getProperties().stringPropertyNames()) {
         settings.setProperty(name, System.getProperty(name));
      }
      return settings;
   }

   /** Opens the database, then listens on the configured port (0 picks a free one). */
   public static Server start(Properties settings) throws IOException, SQLException {
      AppContext appContext = AppContext.init(settings);
      try (Connection connection = appContext.openConnection()) {
         runScript(connection, "/schema.sql");
         runScript(connection, "/data.sql");
         connection.commit();
         // the default e-mail groups and patterns of every organisation
         DefaultEmailGroup.checkEmailPatterns(connection);
         connection.commit();
         // each organisation's enabled schedules are the ones that run
         for (Long orgId : DaoFactory.getDao(OrgDao.class).getOrgIds(connection)) {
            ScheduleRegistry.syncSchedules(orgId, appContext, connection);
         }
      }
      HttpServer httpServer = HttpServer.create(new InetSocketAddress(
            settings.getProperty("server.host", "127.0.0.1"), Integer.parseInt(settings.getProperty("server.port"))), 0);
      Server server = new Server(appContext, httpServer);
      httpServer.createContext("/", new RequestDispatcher(server));
      httpServer.setExecutor(Executors.newFixedThreadPool(8));
      httpServer.start();
      Logger.info("Server listens on port " + server.getPort());
      return server;
   }

   private static void runScript(Connection connection, String resource) throws SQLException {
      if (Server.class.getResource(resource) != null) {
         try (var statement = connection.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:" + resource + "' CHARSET 'UTF-8'");
         }
      }
   }

   public int getPort() {
      return httpServer.getAddress().getPort();
   }

   public AppContext getAppContext() {
      return appContext;
   }

   public ComponentContainer getContainer() {
      return container;
   }

   public void stop() {
      httpServer.stop(0);
      ((java.util.concurrent.ExecutorService) httpServer.getExecutor()).shutdown();
      Logger.info("Server stopped");
   }
}
