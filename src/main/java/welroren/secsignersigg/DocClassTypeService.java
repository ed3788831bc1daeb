package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.workflow.bo.DocClassType;

/** Reads the document classes of the KI classification. */
@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class DocClassTypeService {

   @Inject
   private AppContext appContext;

   @Inject
   private Connection connection;

   /** The class with this id, or null. */
   public DocClassType findById(Long id) throws ConflictException {
      try {
         return EntityAssigner.readerFor(appContext, DocClassType.class).selectById(id, connection);
      } catch (SQLException | DatabaseException e) {
         throw new ConflictException("Cannot read document class " + id, e);
      }
   }
}
