/*
 * Wraps a DOM node and turns it into text on demand. toString runs an identity transform from the
 * JDK's default TransformerFactory into a StringWriter and leaves out the XML declaration.
 */
package welroren.secsignersigg;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/** A node of an XML document; toString() gives its XML without declaration. */
public class XmlNode {

   /**
    * Protected, so subclasses can read the wrapped node directly.
    */
   protected final Node node;

   public XmlNode(Node node) {
      this.node = node;
   }

   public Node getNode() {
      return node;
   }

   @Override
   public String toString() {
      try {
         var transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         StringWriter out = new StringWriter();
         // Each call builds its own transformer, so concurrent toString calls never share one. A
         // transform failure surfaces as an unchecked IllegalStateException.
         transformer.transform(new DOMSource(node), new StreamResult(out));
         return out.toString();
      } catch (TransformerException e) {
         throw new IllegalStateException(e);
      }
   }
}
