/*
 * A ResponseReader for OidcTokenAttrib rows. createEmptyEntity hands the base reader a new blank
 * entity, and every query comes from the base class.
 */
package welroren.secsignersigg;

import welroren.mobile.bo.OidcTokenAttrib;

/** The claims of the ID tokens. */
public class OidcTokenAttribDao extends ResponseReader<OidcTokenAttrib> {

   public OidcTokenAttribDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected OidcTokenAttrib createEmptyEntity() {
      return new OidcTokenAttrib();
   }
}
