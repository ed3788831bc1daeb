package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import welroren.pdf.PDFAnnotationDataItem;

/**
 * Writes an incremental update of a document: the original bytes, then every new and changed
 * object, a cross-reference section for them and a trailer that points back at the previous one.
 * Objects are written as they stand when write is called.
 */
public class PdfWriter {
   private final PdfDocument document;
   private final Map<Integer, PdfObject> updated = new LinkedHashMap<>();
   /** The annotation items of this update, for the signing caller. */
   private final List<PDFAnnotationDataItem> annotations = new ArrayList<>();
   private final PdfDictionary newTrailer = new PdfDictionary(null);
   private int nextNumber;

   public PdfWriter(PdfDocument document) {
      this.document = document;
      this.nextNumber = document.getSize();
      for (String key : new String[] {"Root", "Info", "ID"}) {
         if (document.trailer.containsKey(key)) {
            newTrailer.put(key, document.trailer.get(key));
         }
      }
      // The catalog is always part of the update, since entries are put into it directly.
      markUpdated(document.getCatalog());
   }

   /** Registers an object; newNumber gives it the next free number, else it keeps its own. */
   public void addObject(PdfObject object, boolean newNumber) {
      if (newNumber) {
         object.objectNumber = nextNumber++;
         object.generation = 0;
      }
      updated.put(object.objectNumber, object);
      document.objects.put(object.objectNumber, object);
   }

   /** Registers a changed object under its number, or under a new one if it has none. */
   public PdfObject markUpdated(PdfObject object) {
      addObject(object, object.objectNumber == 0);
      return object;
   }

   public void addAnnotation(PDFAnnotationDataItem item) {
      annotations.add(item);
   }

   /**
    * The dictionary the update writes against: the document catalog, which holds /AcroForm. The
    * trailer's own entries go to getNewTrailer().
    */
   public PdfDictionary getTrailer() {
      return document.getCatalog();
   }

   /** The trailer of this update; /Size and /Prev are added when it is written. */
   public PdfDictionary getNewTrailer() {
      return newTrailer;
   }

   public PdfObject getObject(int num) {
      return document.getObject(num);
   }

   /**
    * The entry of a dictionary ready to change: an indirect value is copied and registered under
    * its number, a missing one is created and put into the dictionary.
    */
   public <T> T getEntryForUpdate(PdfDictionary dict, String key, Class<T> type) throws ParseException {
      PdfObject value = dict.get(key);
      if (value instanceof PdfReference) {
         value = markUpdated(dict.getResolved(key).copy());
      } else if (value == null) {
         try {
            value = (PdfObject) type.getConstructor().newInstance();
         } catch (ReflectiveOperationException e) {
            throw new ParseException("Cannot create /" + key + " as " + type.getSimpleName(), -1);
         }
         dict.put(key, value);
         markUpdated(dict);
      }
      return type.cast(value);
   }

   public void write(OutputStream out) throws IOException {
      byte[] original = document.getBytes();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      body.writeBytes(original);
      if (original.length > 0 && original[original.length - 1] != '\n') {
         body.write('\n');
      }
      Map<Integer, Integer> offsets = new LinkedHashMap<>();
      for (PdfObject o : updated.values()) {
         offsets.put(o.objectNumber, body.size());
         StringBuilder sb = new StringBuilder();
         sb.append(o.objectNumber).append(' ').append(o.generation).append(" obj\n");
         o.write(sb);
         body.writeBytes(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
         if (o instanceof PdfDictionary && ((PdfDictionary) o).isStream()) {
            byte[] data = ((PdfDictionary) o).getStreamBytes();
            body.writeBytes("\nstream\n".getBytes(StandardCharsets.ISO_8859_1));
            body.writeBytes(data == null ? new byte[0] : data);
            body.writeBytes("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
         }
         body.writeBytes("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
      }
      int xref = body.size();
      StringBuilder sb = new StringBuilder("xref\n0 1\n0000000000 65535 f\r\n");
      for (Map.Entry<Integer, Integer> e : offsets.entrySet()) {
         sb.append(e.getKey()).append(" 1\n")
               .append(String.format("%010d %05d n\r\n", e.getValue(), updated.get(e.getKey()).generation));
      }
      newTrailer.put("Size", new PdfInteger(Math.max(nextNumber, document.getSize())));
      newTrailer.put("Prev", new PdfInteger((int) document.source.getDocument().getStartXref()));
      sb.append("trailer\n").append(newTrailer).append("\nstartxref\n").append(xref).append("\n%%EOF\n");
      body.writeBytes(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
      body.writeTo(out);
   }

   public byte[] toByteArray() throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      write(out);
      return out.toByteArray();
   }
}
