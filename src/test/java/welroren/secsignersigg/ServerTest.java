/*
 * Starts the server on a free port against named in-memory H2 databases and checks three
 * behaviours. An unknown REST path gets 404, and after stop the port refuses connections. Schedule
 * flags written to the database are picked up by the next start. The container's post-processor
 * runs queued callbacks in the order they were added, even when one of them throws.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ServerTest {

   /** The program's settings on a free port and the in-memory database of the name. */
   private static Properties settings(String database) throws IOException {
      // Port 0 lets the operating system pick a free port, which tests read back with getPort.
      // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
      // a restart with the same name sees earlier writes.
      Properties settings = Server.loadSettings(null);
      settings.setProperty("server.port", "0");
      settings.setProperty("jdbc.url", "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
      return settings;
   }

   @Test
   void startsAnswers404ForAnUnknownPathAndStops() throws Exception {
      Server server = Server.start(settings("servertest"));
      URI uri = URI.create("http://127.0.0.1:" + server.getPort() + "/rest/v1/NoSuchPage");
      HttpClient client = HttpClient.newHttpClient();
      HttpResponse<String> response = client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(404, response.statusCode());
      server.stop();
      // After stop the listener is closed, so the same request fails with an IOException instead
      // of returning a status code.
      assertThrows(IOException.class, () -> client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()));
   }

   @Test
   void enabledSchedulesRunFromTheStart() throws Exception {
      Properties settings = settings("scheduletest");
      Server server = Server.start(settings);
      try (Connection con = server.getAppContext().openConnection()) {
         // The boolean expression enables only the row named LockInactive and disables every other
         // schedule of org 1 in a single statement.
         con.createStatement().execute("UPDATE OrgSchedule SET enabled = (name = 'LockInactive') WHERE orgId = 1");
         con.commit();
      }
      server.stop();
      // The same settings reuse the kept in-memory database, so the running schedules after this
      // start must come from the stored flags.
      server = Server.start(settings);
      assertEquals(Set.of("LockInactive"), ScheduleRegistry.getRunningSchedules(1L));
      server.stop();
   }

   @Test
   void postProcessorFromTheContainerRunsCallbacksInOrder() throws Exception {
      ComponentContainer container = new ComponentContainer(null);
      PostProcessor postProcessor = container.openRequest(null, null).get(PostProcessor.class);
      assertEquals(postProcessor, container.openRequest(null, null).get(PostProcessor.class), "STATELESS is made once");
      StringBuffer order = new StringBuffer();
      // The latch counts only the three good callbacks, so the assertion holds whether
      // runCallbacks runs them on this thread or elsewhere; StringBuffer is synchronized for the
      // same reason.
      java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(3);
      for (String s : new String[] {"a", "b", "c"}) {
         postProcessor.addCallback(() -> {
            order.append(s);
            done.countDown();
         });
      }
      // The test expects this throwing callback neither to escape runCallbacks nor to stop the
      // three queued before it.
      postProcessor.addCallback(() -> {
         throw new IllegalStateException("a failing callback is logged");
      });
      postProcessor.runCallbacks();
      done.await();
      assertEquals("abc", order.toString());
   }
}
