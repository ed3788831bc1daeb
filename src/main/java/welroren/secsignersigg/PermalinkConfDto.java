package welroren.secsignersigg;

import java.util.List;

/** A permalink configuration as the REST interface shows it: id, name and fields. */
public class PermalinkConfDto {

   private Long id;
   private String name;
   private List<PermalinkConfItemDto> items;

   public Long getId() {
      return id;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public List<PermalinkConfItemDto> getItems() {
      return items;
   }

   public void setItems(List<PermalinkConfItemDto> items) {
      this.items = items;
   }
}
