package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSStream;

/**
 * A PDF dictionary, also a stream when it has stream data. References in it resolve through the
 * document it belongs to. A dictionary read from a file keeps its parsed source for PDFBox (fonts,
 * images, colour spaces) and decodes its stream data on first use.
 */
public class PdfDictionary extends PdfObject {
   final PdfDocument document;
   final Map<String, PdfObject> entries = new LinkedHashMap<>();
   COSBase source;
   private byte[] streamBytes;

   public PdfDictionary(PdfDocument document) {
      this.document = document;
   }

   /** The entry as stored, a reference left unresolved. */
   public PdfObject get(String key) {
      return entries.get(key);
   }

   /** The entry with a reference resolved. */
   public PdfObject getResolved(String key) throws ParseException {
      PdfObject value = entries.get(key);
      if (value instanceof PdfReference) {
         if (document == null) {
            throw new ParseException("Cannot resolve /" + key + " " + value + " without a document", -1);
         }
         return document.getObject(value.objectNumber);
      }
      return value;
   }

   public PdfObject lookup(String key) throws ParseException {
      return getResolved(key);
   }

   /** The resolved entry if it has the given type, else null. */
   public <T> T getAs(String key, Class<T> type) throws ParseException {
      PdfObject value = getResolved(key);
      return type.isInstance(value) ? type.cast(value) : null;
   }

   public void put(String key, PdfResourceRef value) {
      entries.put(key, (PdfObject) value);
   }

   public boolean containsKey(String key) {
      return entries.containsKey(key);
   }

   public boolean isEmpty() {
      return entries.isEmpty();
   }

   public boolean isStream() {
      return streamBytes != null || source instanceof COSStream;
   }

   /** The decoded stream data; null for a plain dictionary or data that cannot be decoded. */
   public byte[] getStreamBytes() {
      if (streamBytes == null && source instanceof COSStream) {
         try (InputStream in = ((COSStream) source).createInputStream()) {
            streamBytes = in.readAllBytes();
         } catch (IOException e) {
            Log.warn("Cannot decode stream of object " + objectNumber + ": " + e.getMessage());
         }
      }
      return streamBytes;
   }

   public void setStreamBytes(byte[] data) {
      this.streamBytes = data;
   }

   public void setObjectNumber(int num, int gen) {
      this.objectNumber = num;
      this.generation = gen;
   }

   @Override
   public PdfDictionary copy() {
      PdfDictionary copy = numbered(new PdfDictionary(document));
      copy.entries.putAll(entries);
      copy.source = source;
      copy.streamBytes = streamBytes;
      return copy;
   }

   /** A stream is written with its decoded data, so its filters and length are left out here. */
   @Override
   void write(StringBuilder out) {
      boolean stream = isStream();
      out.append("<<");
      for (Map.Entry<String, PdfObject> e : entries.entrySet()) {
         String key = e.getKey();
         if (stream && (key.equals("Length") || key.equals("Filter") || key.equals("DecodeParms"))) {
            continue;
         }
         new PdfName(key, false).write(out);
         out.append(' ');
         writeValue(e.getValue(), out);
      }
      if (stream) {
         byte[] data = getStreamBytes();
         out.append("/Length ").append(data == null ? 0 : data.length);
      }
      out.append(">>");
   }
}
