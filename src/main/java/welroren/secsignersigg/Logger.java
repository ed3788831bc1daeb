/*
 * Maps the server's many logging call names onto the levels of one shared java.util.logging
 * logger, so the calls differ only in level. trace writes at FINEST and debug at FINE. info,
 * notice and log write at INFO, warn and warning at WARNING, and the error, failure and exception
 * calls at SEVERE.
 */
package welroren.secsignersigg;

import java.util.logging.Level;

/**
 * The server log. Log, AppLog, AppLogger and ServerLog are other names of this class that the
 * code calls; all of them write through java.util.logging.
 */
public class Logger {

   /**
    * Every method writes through this single logger named "welroren", so its handlers and level
    * settings decide which messages are kept.
    */
   private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("welroren");

   protected Logger() {
   }

   public static void trace(String message) {
      LOG.finest(message);
   }

   public static void debug(String message) {
      LOG.fine(message);
   }

   public static void info(String message) {
      LOG.info(message);
   }

   public static void notice(String message) {
      LOG.info(message);
   }

   public static void log(String message) {
      LOG.info(message);
   }

   public static void warn(String message) {
      LOG.warning(message);
   }

   public static void warning(String message) {
      LOG.warning(message);
   }

   public static void error(String message) {
      LOG.severe(message);
   }

   public static void logError(String message) {
      LOG.severe(message);
   }

   /**
    * With no message given, the throwable's own text from String.valueOf becomes the log message,
    * and the stack trace goes alongside it.
    */
   public static void error(Throwable t) {
      LOG.log(Level.SEVERE, String.valueOf(t), t);
   }

   public static void error(Throwable t, String message) {
      LOG.log(Level.SEVERE, message, t);
   }

   public static void failure(Throwable t, String message) {
      error(t, message);
   }

   public static void exception(Throwable t) {
      error(t);
   }

   public static void exception(Throwable t, String message) {
      error(t, message);
   }

   public static void logException(Throwable t) {
      error(t);
   }

   public static void stackTrace(Throwable t) {
      error(t);
   }

   public static void logExceptionWithMessage(Throwable t, String message) {
      error(t, message);
   }
}
