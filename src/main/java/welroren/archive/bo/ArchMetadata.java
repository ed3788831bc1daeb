/*
 * Metadata entry for an archived portfolio, declared only through attribute names. It is keyed by
 * portfolio id plus metadata type, so one value is held per type for each portfolio, and it is not
 * auditable.
 */
package welroren.archive.bo;

import welroren.secsignersigg.LoginSettingEntity;

public class ArchMetadata extends LoginSettingEntity {

  private static final long serialVersionUID = 20250827001L;
  
  public ArchMetadata() {
    
  }

  @Override
  public boolean isAuditable() {
    return false;
  }
  
  @Override
  public String getKeyNames() {
    return "archPortfolioId,metaDataType";
  }
  
  private static final String[] attributeNames = {"archPortfolioId",
                                                 "orgid",
                                                 "metadataType",
                                                 "metadataValue",
                                                 "dateCreated"};
  @Override
  public String[] defAttributes() {
    return attributeNames;    
  }

  
}
