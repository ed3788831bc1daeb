package welroren.secsignersigg;

/**
 * The purchased contingents of workflow actions. They come with the licence, which this program
 * cannot reach: every contingent is empty.
 */
public class ActionCountService {

   /** The actions of the type the tenant may still run: none. */
   public long getActionCount(int actionTypeId, Long tenantId) {
      return 0;
   }
}
