package welroren.secsignersigg;

import java.util.Map;

/** The groups of a user as HTML: one list item per group with its permission count. */
public final class GroupsView {

   private GroupsView() {
   }

   public static StringBuilder build(RestResource page, Map<String, Object> groups) {
      StringBuilder view = new StringBuilder("<ul class=\"groups\">");
      for (Map.Entry<String, Object> group : groups.entrySet()) {
         Object permissions = ((Map<?, ?>) group.getValue()).get("permissions");
         StringBuilder item = new StringBuilder("<li>%name% (%count%)</li>");
         StringUtils.replacePlaceholders(item, Map.of("%name%", group.getKey(),
               "%count%", String.valueOf(permissions instanceof java.util.List ? ((java.util.List<?>) permissions).size() : 0)), true);
         view.append(item);
      }
      return view.append("</ul>");
   }
}
