/*
 * Archive filter entity that declares only attribute names: portfolio, organization, filter type,
 * filter value and creation date. It has no typed fields and no validation of its own, and it
 * marks itself auditable.
 */
package welroren.archive.bo;

import welroren.secsignersigg.LoginSettingEntity;

public class ArchFilter extends LoginSettingEntity {

  private static final long serialVersionUID = 20250825001L;
  
  public ArchFilter() {
    
  }
  
  private static final String[] attributeNames = {"ArchPortfolioId",
                                                 "orgid",
                                                 "filterType",
                                                 "filterValue",
                                                 "dateCreated"};
  @Override
  public String[] defAttributes() {
    return attributeNames;    
  }

  @Override
  public boolean isAuditable() {
    return true;
  }
  
  
}
