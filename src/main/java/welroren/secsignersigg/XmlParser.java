/*
 * Turns XML text or bytes into an XmlElement for the document's root. Both public entry points
 * build an InputSource and meet in the private parse. That method configures a namespace-aware
 * DocumentBuilder that refuses doctype declarations. It then walks every element and declares its
 * "ID" attribute as a DOM ID, so that lookups by id work after parsing: a reference "#abc" finds
 * the element with ID="abc". Every configuration, parser or I/O failure comes back as a
 * ParseException at offset 0.
 */
package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML, namespace aware and without doctypes or external entities. The "ID" attributes of
 * the elements are registered as IDs, so that signature references (#id) find their element.
 */
public final class XmlParser {

   private XmlParser() {
   }

   /** Parses a document; the system id and entity resolver are optional, validation is by DTD. */
   public static XmlElement parse(String xml, String systemId, EntityResolver resolver, boolean validate)
         throws ParseException {
      InputSource source = new InputSource(new StringReader(xml));
      source.setSystemId(systemId);
      return parse(source, resolver, validate);
   }

   public static XmlElement parseBytes(byte[] xml) throws ParseException {
      // The bytes go in as a stream, so the parser detects the encoding from the content itself;
      // there is no resolver and no validation.
      return parse(new InputSource(new ByteArrayInputStream(xml)), null, false);
   }

   private static XmlElement parse(InputSource source, EntityResolver resolver, boolean validate) throws ParseException {
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         factory.setValidating(validate);
         // A document with any DOCTYPE fails here with a SAXException, which the catch below turns
         // into a ParseException.
         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         factory.setExpandEntityReferences(false);
         DocumentBuilder builder = factory.newDocumentBuilder();
         if (resolver != null) {
            builder.setEntityResolver(resolver);
         }
         Document document = builder.parse(source);
         // The wildcards "*", "*" match elements in every namespace and those without one, in
         // document order.
         NodeList all = document.getElementsByTagNameNS("*", "*");
         for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if (element.hasAttribute("ID")) {
               // Without this call, DOM does not treat an attribute named ID as an identifier, and
               // a same-document reference would not find its element.
               element.setIdAttribute("ID", true);
            }
         }
         return new XmlElement(document.getDocumentElement());
      } catch (ParserConfigurationException | SAXException | IOException e) {
         // The error offset is always 0; only the message says what went wrong.
         throw new ParseException("Invalid XML: " + e.getMessage(), 0);
      }
   }
}
