package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** One element of a parsed XML document; children are found by their local name. */
public class XmlElement extends XmlNode {

   /** An attribute of an element. */
   public static class Attribute {
      private final Attr attr;

      Attribute(Attr attr) {
         this.attr = attr;
      }

      /** The value, trimmed when asked. */
      public String getValue(boolean trim) {
         return trim ? attr.getValue().trim() : attr.getValue();
      }
   }

   public XmlElement(Element element) {
      super(element);
   }

   public Element getElement() {
      return (Element) node;
   }

   public String getLocalName() {
      return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
   }

   /** The attribute without namespace of that name, or null. */
   public Attribute getAttribute(String name) {
      Attr attr = getElement().getAttributeNode(name);
      return attr == null ? null : new Attribute(attr);
   }

   public boolean hasChild(String localName) {
      return getChild(localName) != null;
   }

   /** The first child element of that local name, or null. */
   public XmlElement getChild(String localName) {
      XmlElement[] children = getChildren(localName);
      return children.length == 0 ? null : children[0];
   }

   /** The child elements of that local name, in document order. */
   public XmlElement[] getChildren(String localName) {
      List<XmlElement> children = new ArrayList<>();
      for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
         if (child instanceof Element && localName.equals(new XmlElement((Element) child).getLocalName())) {
            children.add(new XmlElement((Element) child));
         }
      }
      return children.toArray(new XmlElement[0]);
   }

   public String getText() {
      return node.getTextContent();
   }
}
