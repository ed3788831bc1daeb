package welroren.secsignersigg;

/** A field of a permalink configuration as the REST interface shows it. */
public class PermalinkConfItemDto {

   private String name;
   private boolean mandatory;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public boolean isMandatory() {
      return mandatory;
   }

   public void setMandatory(boolean mandatory) {
      this.mandatory = mandatory;
   }
}
