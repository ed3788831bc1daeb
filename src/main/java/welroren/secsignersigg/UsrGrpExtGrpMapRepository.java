/*
 * Repository type for UsrGrpExtGrpMap entities that adds no methods of its own.
 */
package welroren.secsignersigg;

import welroren.mobile.bo.UsrGrpExtGrpMap;

public interface UsrGrpExtGrpMapRepository extends EntityRepository<UsrGrpExtGrpMap> {
}
