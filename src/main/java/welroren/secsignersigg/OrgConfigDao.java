/*
 * Gives ResponseReader its entity type, OrgConfig, by returning a new blank one from
 * createEmptyEntity.
 */
package welroren.secsignersigg;

import welroren.bo.OrgConfig;

/** The organisations' dashboard settings (table OrgConfig). */
public class OrgConfigDao extends ResponseReader<OrgConfig> {

   public OrgConfigDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected OrgConfig createEmptyEntity() {
      return new OrgConfig();
   }
}
