package welroren.secsignersigg;

/**
 * A periodic task of an organisation. Its name (the class name without "Schedule") is the name of
 * its OrgSchedule row, which tells whether the task runs for the organisation.
 */
public abstract class AbstractSchedule {

   public String getScheduleName() {
      String name = getClass().getSimpleName();
      return name.substring(0, name.length() - "Schedule".length());
   }
}
