/*
 * Reads and writes an organisation's theme colours through ResponseReader's example-based calls,
 * where each method builds an OrgThemeColor holding the organisation id and, where given, the
 * colour key. loadAll lists the rows and indexByKey turns them into a key-to-value map. update and
 * insert wrap a DaoException in a DatabaseException that names the key.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import welroren.bo.OrgThemeColor;

/** The colours of the organisations' themes. */
public class ThemeColorDao extends ResponseReader<OrgThemeColor> {

   public ThemeColorDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected OrgThemeColor createEmptyEntity() {
      return new OrgThemeColor();
   }

   /**
    * Builds the row used as the condition from the key and the organisation id; loadAll passes
    * null for the key.
    */
   private static OrgThemeColor example(String key, Long orgId) {
      OrgThemeColor color = new OrgThemeColor();
      color.setOrgId(orgId);
      color.setColorKey(key);
      return color;
   }

   public List<OrgThemeColor> loadAll(Long orgId, Connection conn) throws SQLException {
      return selectByExample(example(null, orgId), conn);
   }

   /** The colours' values by key. */
   public static Map<String, String> indexByKey(Collection<OrgThemeColor> colors) {
      // Keeps the colours' order. With a duplicate key the later value replaces the earlier one,
      // but the key keeps its first position.
      Map<String, String> byKey = new LinkedHashMap<>();
      for (OrgThemeColor color : colors) {
         byKey.put(color.getColorKey(), color.getColorValue());
      }
      return byKey;
   }

   public void update(String key, String value, Long orgId, Connection conn) throws DatabaseException, SQLException {
      // Only the value is set on the row of changes; the key and the organisation id go into the
      // condition.
      OrgThemeColor values = new OrgThemeColor();
      values.setColorValue(value);
      try {
         update(values, example(key, orgId), conn);
      } catch (DaoException e) {
         throw new DatabaseException("Cannot update colour " + key, e);
      }
   }

   public void insert(String key, String value, Long orgId, Connection conn) throws DatabaseException, SQLException {
      OrgThemeColor color = example(key, orgId);
      color.setColorValue(value);
      try {
         insert(color, conn);
      } catch (DaoException e) {
         throw new DatabaseException("Cannot store colour " + key, e);
      }
   }
}
