package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Removes languages from the theme texts' values. */
public class ThemeTextRemover {

   public ThemeTextRemover(AppContext appContext, ReaderOptions readerOptions) {
   }

   /** Deletes the value of the text (or link) id in the language; returns the number deleted. */
   public long removeLanguage(Long id, String lang, Connection conn) throws DatabaseException, SQLException {
      try (PreparedStatement st = conn.prepareStatement("DELETE FROM ThemeTextValue WHERE textId = ? AND lang = ?")) {
         st.setLong(1, id);
         st.setString(2, lang);
         return st.executeUpdate();
      }
   }

   /** Deletes every language's value of the text (or link) id; null deletes nothing. */
   public long removeAll(Long id, Connection conn) throws SQLException {
      if (id == null) {
         return 0;
      }
      try (PreparedStatement st = conn.prepareStatement("DELETE FROM ThemeTextValue WHERE textId = ?")) {
         st.setLong(1, id);
         return st.executeUpdate();
      }
   }
}
