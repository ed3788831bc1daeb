package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One AttributeStatement of a SAML assertion: its attributes by Name, each with its values. */
public class SamlAttribute {

   private final XmlElement statement;

   public SamlAttribute(XmlElement statement) {
      this.statement = statement;
   }

   /** The values of the named attribute, comma-separated, or null when it is absent. */
   public String getAttributeValue(String name) {
      for (XmlElement attribute : statement.getChildren("Attribute")) {
         if (attribute.getAttribute("Name") != null && name.equals(attribute.getAttribute("Name").getValue(false))) {
            return values(attribute);
         }
      }
      return null;
   }

   /** Puts every attribute, Name to its values, into the map. */
   public void putInto(Map<String, String> map) {
      for (XmlElement attribute : statement.getChildren("Attribute")) {
         if (attribute.getAttribute("Name") != null) {
            map.put(attribute.getAttribute("Name").getValue(false), values(attribute));
         }
      }
   }

   private static String values(XmlElement attribute) {
      List<String> values = new ArrayList<>();
      for (XmlElement value : attribute.getChildren("AttributeValue")) {
         values.add(value.getText().trim());
      }
      return String.join(",", values);
   }
}
