package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.bo.SigAnnotation;

/** Loads an organisation's signature annotation of one type. */
public class SigAnnotationLoader extends ResponseReader<SigAnnotation> {

   public SigAnnotationLoader(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected SigAnnotation createEmptyEntity() {
      return new SigAnnotation();
   }

   /** The stored annotation of the type, or a new, unsaved one for the organisation and type. */
   public static SigAnnotation load(Long orgId, int type, AppContext context, Connection conn) {
      SigAnnotation example = new SigAnnotation();
      example.setOrgId(orgId);
      example.setSigAnnotTypeId(type);
      try {
         List<SigAnnotation> found = new SigAnnotationLoader(context, new ReaderOptions()).selectByExample(example, conn);
         return found.isEmpty() ? example : found.get(0);
      } catch (SQLException e) {
         throw new ConfigLoadException("Could not load signature annotation type " + type + " of org " + orgId, e);
      }
   }
}
