/*
 * Looks up the ID profile settings stored for one organisation by matching orgId. It opens its own
 * connection and selects through an anonymous ResponseReader for IdProfileConf.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.user.bo.IdProfileConf;

/** The organisations' ID profile settings. */
public class ProfileConfService {

   /** The organisation's settings (none stored: every field may be set by identity providers). */
   public IdProfileConf getProfileConfiguration(Long orgId) throws DatabaseException, ConflictException, SQLException {
      IdProfileConf example = new IdProfileConf();
      example.setAttribute("orgId", orgId);
      // Try-with-resources closes the connection even when the select throws.
      try (Connection conn = AppContext.getInstance().openConnection()) {
         List<IdProfileConf> found = new ResponseReader<IdProfileConf>(AppContext.getInstance(), new ReaderOptions()) {
            @Override
            protected IdProfileConf createEmptyEntity() {
               return new IdProfileConf();
            }
         }.selectByExample(example, conn);
         // With no row this returns a new, empty IdProfileConf, never null. With several rows, the
         // first one the select returned is used.
         return found.isEmpty() ? new IdProfileConf() : found.get(0);
      }
   }
}
