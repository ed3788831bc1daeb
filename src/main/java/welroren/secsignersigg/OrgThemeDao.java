/*
 * Gives one organisation's theme sections and keeps colours, styles and texts in memory after
 * their first read. The three maps are filled lazily and handed out as copies. Logos, fonts and
 * the settings row are read fresh on every call through rows. The save methods only drop a cached
 * map, so the next get reads the stored rows again, while the reset methods first delete the
 * organisation's rows and then drop the cache. Read failures become IllegalStateException, and
 * reset failures pass on as checked exceptions.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import welroren.bo.OrgConfig;
import welroren.bo.OrgThemeColor;
import welroren.bo.OrgThemeFont;
import welroren.bo.OrgThemeImage;
import welroren.bo.OrgThemeStyle;
import welroren.bo.OrgThemeText;

/**
 * The theme of one organisation (AppContext.getThemeDao): its colours, styles, texts, logos,
 * fonts and settings. Colours, styles and texts are read once and kept; saving a section after
 * its rows changed makes the next read load it again, resetting a section deletes the
 * organisation's rows of it (the pages then show their defaults).
 */
public class OrgThemeDao {

   private final AppContext appContext;
   private final Long orgId;
   /**
    * Null means not read yet; volatile lets other threads see a map once it is set, and two
    * threads reading at once may both load it, the last assignment winning.
    */
   private volatile Map<String, String> colors;
   private volatile Map<String, OrgThemeStyle> styles;
   private volatile Map<String, OrgThemeText> texts;

   OrgThemeDao(AppContext appContext, Long orgId) {
      this.appContext = appContext;
      this.orgId = orgId;
   }

   /**
    * Selects every row of the type whose orgId matches, using an empty entity with only orgId set
    * as the example; an SQLException becomes an IllegalStateException naming the org.
    */
   private <T extends LoginSettingEntity> List<T> rows(Class<T> type, Connection conn) {
      ResponseReader<T> reader = EntityAssigner.readerFor(appContext, type);
      T example = reader.createEmptyEntity();
      example.setAttribute("orgId", orgId);
      try {
         return reader.selectByExample(example, conn);
      } catch (SQLException e) {
         throw new IllegalStateException("Cannot read the theme of org " + orgId, e);
      }
   }

   public Map<String, String> getColors(Connection conn) {
      if (colors == null) {
         colors = ThemeColorDao.indexByKey(rows(OrgThemeColor.class, conn));
      }
      // A fresh LinkedHashMap keeps the cached order and keeps a caller's changes out of the
      // cache.
      return new LinkedHashMap<>(colors);
   }

   public Map<String, OrgThemeStyle> getStyles(Connection conn) {
      if (styles == null) {
         try {
            styles = new ThemeStyleDao(appContext, new ReaderOptions()).loadExisting(orgId, conn);
         } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the theme styles of org " + orgId, e);
         }
      }
      return new LinkedHashMap<>(styles);
   }

   public Map<String, OrgThemeText> getTexts(Connection conn) {
      if (texts == null) {
         try {
            texts = new ThemeTextDao(appContext, new ReaderOptions()).loadExisting(orgId, conn);
         } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the theme texts of org " + orgId, e);
         }
      }
      return new LinkedHashMap<>(texts);
   }

   public List<OrgThemeImage> getLogos(Connection conn) {
      return rows(OrgThemeImage.class, conn);
   }

   public List<OrgThemeFont> getFonts(Connection conn) {
      return rows(OrgThemeFont.class, conn);
   }

   /** The organisation's settings (an empty one when it has none). */
   public OrgConfig getConfig(Connection conn) {
      // When several settings rows match, the first one returned is used; with none, a new
      // OrgConfig without an orgId comes back, unlike in Org.loadConfig.
      List<OrgConfig> configs = rows(OrgConfig.class, conn);
      return configs.isEmpty() ? new OrgConfig() : configs.get(0);
   }

   public void saveColors(Connection conn) {
      colors = null;
   }

   public void saveStyles(Connection conn) {
      styles = null;
   }

   public void saveTexts(Connection conn) {
      texts = null;
   }

   public void resetColors(Connection conn) throws DatabaseException, SQLException {
      // The rows are deleted before the cache is cleared, so if the delete throws, the cached map
      // stays as it was.
      delete(OrgThemeColor.class, conn);
      colors = null;
   }

   public void resetStyles(Connection conn) throws DatabaseException, SQLException {
      delete(OrgThemeStyle.class, conn);
      styles = null;
   }

   /** Deletes the organisation's texts with their values and links. */
   public void resetTexts(Connection conn) throws DatabaseException, SQLException {
      // Each text row's entries are removed by its text id and its link id before the rows
      // themselves go, since only those rows hold the ids.
      ThemeTextRemover remover = new ThemeTextRemover(appContext, new ReaderOptions());
      for (OrgThemeText text : rows(OrgThemeText.class, conn)) {
         remover.removeAll(text.getTextId(), conn);
         remover.removeAll(text.getLinkId(), conn);
      }
      delete(OrgThemeText.class, conn);
      texts = null;
   }

   private <T extends LoginSettingEntity> void delete(Class<T> type, Connection conn) throws DatabaseException, SQLException {
      ResponseReader<T> reader = EntityAssigner.readerFor(appContext, type);
      T example = reader.createEmptyEntity();
      example.setAttribute("orgId", orgId);
      reader.deleteByExample(example, conn);
   }
}
