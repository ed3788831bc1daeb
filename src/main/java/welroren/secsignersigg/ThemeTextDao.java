package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import welroren.bo.OrgThemeText;

/**
 * The texts of the organisations' themes (table OrgThemeText: name, text id, link id, position)
 * and their values by language (table ThemeTextValue: id, language, value); a text's link
 * targets are values stored under its link id.
 */
public class ThemeTextDao extends ResponseReader<OrgThemeText> {

   public ThemeTextDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected OrgThemeText createEmptyEntity() {
      return new OrgThemeText();
   }

   /** The organisation's texts by name, with their values and links. */
   public Map<String, OrgThemeText> loadExisting(Long orgId, Connection conn) throws SQLException {
      OrgThemeText example = new OrgThemeText();
      example.setOrgId(orgId);
      Map<String, OrgThemeText> byName = new LinkedHashMap<>();
      for (OrgThemeText text : selectByExample(example, conn)) {
         readValues(text.getTextId(), text.getValues(), conn);
         readValues(text.getLinkId(), text.getLinks(), conn);
         byName.put(text.getName(), text);
      }
      return byName;
   }

   static void readValues(Long id, Map<String, String> into, Connection conn) throws SQLException {
      if (id == null) {
         return;
      }
      try (PreparedStatement st = conn.prepareStatement("SELECT lang, textValue FROM ThemeTextValue WHERE textId = ? ORDER BY lang")) {
         st.setLong(1, id);
         try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
               into.put(rs.getString(1), rs.getString(2));
            }
         }
      }
   }

   /** Sets the given languages' values of the id (other languages stay). */
   private static void writeValues(Long id, Map<String, String> values, Connection conn) throws SQLException {
      for (Map.Entry<String, String> value : values.entrySet()) {
         try (PreparedStatement st = conn.prepareStatement("MERGE INTO ThemeTextValue (textId, lang, textValue) KEY (textId, lang) VALUES (?, ?, ?)")) {
            st.setLong(1, id);
            st.setString(2, value.getKey());
            st.setString(3, value.getValue());
            st.executeUpdate();
         }
      }
   }

   private static Long newId(Connection conn) throws SQLException {
      try (PreparedStatement st = conn.prepareStatement("SELECT NEXT VALUE FOR ThemeTextIdSeq"); ResultSet rs = st.executeQuery()) {
         rs.next();
         return rs.getLong(1);
      }
   }

   /** Sets the text's values and links by language and its position (when given). */
   public void update(String name, Long textId, Map<String, String> values, Long linkId, Map<String, String> links,
         Integer position, Long orgId, Connection conn) throws DatabaseException, SQLException {
      writeValues(textId, values, conn);
      OrgThemeText changes = new OrgThemeText();
      if (linkId == null && !links.isEmpty()) {
         linkId = newId(conn);
         changes.setLinkId(linkId);
      }
      if (linkId != null) {
         writeValues(linkId, links, conn);
      }
      changes.setPosition(position);
      OrgThemeText condition = new OrgThemeText();
      condition.setOrgId(orgId);
      condition.setName(name);
      try {
         update(changes, condition, conn);
      } catch (DaoException e) {
         throw new DatabaseException("Cannot update text " + name, e);
      }
   }

   /** Stores a new text of the organisation; returns its text id. */
   public Long insert(String name, Map<String, String> values, Map<String, String> links, Integer position, Long orgId,
         Connection conn) throws DatabaseException, SQLException {
      OrgThemeText text = new OrgThemeText();
      text.setOrgId(orgId);
      text.setName(name);
      text.setTextId(newId(conn));
      text.setLinkId(links.isEmpty() ? null : newId(conn));
      text.setPosition(position);
      try {
         insert(text, conn);
      } catch (DaoException e) {
         throw new DatabaseException("Cannot store text " + name, e);
      }
      writeValues(text.getTextId(), values, conn);
      if (text.getLinkId() != null) {
         writeValues(text.getLinkId(), links, conn);
      }
      return text.getTextId();
   }

   /** The languages the text has a value or link in. */
   public static Collection<String> getLanguages(OrgThemeText text) {
      Collection<String> languages = new LinkedHashSet<>(text.getValues().keySet());
      languages.addAll(text.getLinks().keySet());
      return languages;
   }

   /** The text in one language as the pages show and send it: lang, value, link, position, textname. */
   public static Map<String, Object> getTextForLanguage(OrgThemeText text, String lang) {
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("lang", lang);
      map.put("value", text.getValues().get(lang));
      map.put("link", text.getLinks().get(lang));
      map.put("position", text.getPosition());
      map.put("textname", text.getName());
      return map;
   }
}
