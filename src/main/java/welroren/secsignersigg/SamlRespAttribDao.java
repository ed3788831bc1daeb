/*
 * Gives ResponseReader the entity type for SAML response attribute rows; createEmptyEntity
 * supplies a blank SamlRespAttrib, and all querying is inherited.
 */
package welroren.secsignersigg;

import welroren.mobile.bo.SamlRespAttrib;

/** The attributes of the SAML responses. */
public class SamlRespAttribDao extends ResponseReader<SamlRespAttrib> {

   public SamlRespAttribDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected SamlRespAttrib createEmptyEntity() {
      return new SamlRespAttrib();
   }
}
