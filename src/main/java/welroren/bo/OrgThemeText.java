package welroren.bo;

import java.util.LinkedHashMap;
import java.util.Map;

import welroren.secsignersigg.LoginSettingEntity;

/**
 * A text of an organisation's theme (e.g. serviceName): its name, the ids under which its values
 * and its link targets are stored per language, and its position; with the values and links the
 * reader loaded, by language.
 */
public class OrgThemeText extends LoginSettingEntity {

   private static final long serialVersionUID = 1L;

   private static final String[] attributeNames = { "orgId", "name", "textId", "linkId", "position" };

   private final Map<String, String> values = new LinkedHashMap<>();
   private final Map<String, String> links = new LinkedHashMap<>();

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public Long getOrgId() {
      return (Long) getAttribute("orgId");
   }

   public void setOrgId(Long orgId) {
      setAttribute("orgId", orgId);
   }

   public Long getTextId() {
      return (Long) getAttribute("textId");
   }

   public void setTextId(Long textId) {
      setAttribute("textId", textId);
   }

   public Long getLinkId() {
      return (Long) getAttribute("linkId");
   }

   public void setLinkId(Long linkId) {
      setAttribute("linkId", linkId);
   }

   public Integer getPosition() {
      return (Integer) getAttribute("position");
   }

   public void setPosition(Integer position) {
      setAttribute("position", position);
   }

   /** The text by language. */
   public Map<String, String> getValues() {
      return values;
   }

   /** The link target by language. */
   public Map<String, String> getLinks() {
      return links;
   }
}
