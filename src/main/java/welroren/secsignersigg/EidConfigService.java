/*
 * Loads an organisation's EidConfig through a reader that EntityAssigner provides, by an example
 * entity holding only the organisation id. Static accessors then read the flow type and TC token
 * URLs from a loaded config.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.mobile.bo.EidConfig;

/** The organisations' eID configurations (table EidConfig). */
public class EidConfigService {

   private final ResponseReader<EidConfig> reader;

   public EidConfigService(AppContext appContext, ReaderOptions options) {
      reader = EntityAssigner.readerFor(appContext, EidConfig.class);
   }

   /** The organisation's configuration, or null. */
   public EidConfig loadConfig(Long orgId, Connection conn) throws DatabaseException, SQLException {
      EidConfig example = new EidConfig();
      example.setAttribute("orgId", orgId);
      List<EidConfig> found = reader.selectByExample(example, conn);
      // With several matches, only the first in the reader's order is returned; with none, the
      // result is null.
      return found.isEmpty() ? null : found.get(0);
   }

   /** The active flow's config type, or null when none is configured. */
   public static Long getConfigType(EidConfig config) {
      // Accepts null, unlike the two URL getters below, which need a non-null config.
      return config == null ? null : config.getConfigType();
   }

   public static String getTcTokenBaseUrl(EidConfig config) {
      return config.getTcTokenBaseUrl();
   }

   public static String getAlternativeTcTokenBaseUrl(EidConfig config) {
      return config.getAltTcTokenBaseUrl();
   }
}
