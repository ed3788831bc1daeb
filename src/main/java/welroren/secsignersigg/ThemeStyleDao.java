package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import welroren.bo.OrgThemeStyle;

/** The styles of the organisations' themes; a style is a map with its "name" and its properties. */
public class ThemeStyleDao extends ResponseReader<OrgThemeStyle> {

   public ThemeStyleDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected OrgThemeStyle createEmptyEntity() {
      return new OrgThemeStyle();
   }

   /** The organisation's styles by name. */
   public Map<String, OrgThemeStyle> loadExisting(Long orgId, Connection conn) throws SQLException {
      OrgThemeStyle example = new OrgThemeStyle();
      example.setOrgId(orgId);
      Map<String, OrgThemeStyle> byName = new LinkedHashMap<>();
      for (OrgThemeStyle style : selectByExample(example, conn)) {
         byName.put(style.getName(), style);
      }
      return byName;
   }

   /** Replaces the properties of the organisation's style that the map names. */
   public void updateStyle(Map<String, Object> style, Long orgId, Connection conn) throws DatabaseException, SQLException {
      OrgThemeStyle values = fromMap(style);
      OrgThemeStyle condition = new OrgThemeStyle();
      condition.setOrgId(orgId);
      condition.setName(values.getName());
      values.setName(null);
      try {
         update(values, condition, conn);
      } catch (DaoException e) {
         throw new DatabaseException("Cannot update style " + style.get("name"), e);
      }
   }

   public void insertStyle(Map<String, Object> style, Long orgId, Connection conn) throws DatabaseException, SQLException {
      try {
         OrgThemeStyle row = fromMap(style);
         row.setOrgId(orgId);
         insert(row, conn);
      } catch (DaoException e) {
         throw new DatabaseException("Cannot store style " + style.get("name"), e);
      }
   }

   /** The style as a map: its name and its properties. */
   public static Map<String, Object> toMap(OrgThemeStyle style) {
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("name", style.getName());
      try {
         map.putAll(JsonParser.parse(style.getProperties() == null ? "{}" : style.getProperties()).getMap());
      } catch (JsonParseException e) {
         throw new IllegalStateException("Invalid properties of style " + style.getName(), e);
      }
      return map;
   }

   /** A style row from a map: the name, and the other entries as properties. */
   private static OrgThemeStyle fromMap(Map<String, Object> style) {
      OrgThemeStyle row = new OrgThemeStyle();
      Map<String, Object> properties = new LinkedHashMap<>(style);
      Object name = properties.remove("name");
      if (name == null) {
         throw new IllegalArgumentException("A style needs a name");
      }
      row.setName(name.toString());
      row.setProperties(JsonMapper.toJson(properties));
      return row;
   }
}
