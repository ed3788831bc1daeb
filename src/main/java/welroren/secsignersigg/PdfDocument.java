/*
 * Reads a PDF through PDFBox and converts its objects lazily into the PdfObject model. The
 * constructor indexes object numbers from the cross-reference table and converts the trailer, and
 * getObject converts and caches each object the first time it is asked for. Pages and form fields
 * are found by walking the page tree and the AcroForm field tree from the catalog, each with a
 * depth limit. For signing, getAnnotationPageInfo picks the page for a signature, and
 * writeSignatureAnnotation builds or reuses its widget, registers new objects with the PdfWriter
 * and marks the widget updated.
 */
package welroren.secsignersigg;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import welroren.pdf.PDFAnnotationDataItem;

/**
 * A PDF file read into the object model. PDFBox parses the file (cross-reference tables and
 * streams, object streams, filters); its objects are turned into ours on first use, one instance
 * per object number. Objects the writer registers join the same table.
 */
public class PdfDocument {
   private final byte[] bytes;
   private final String fileName;
   final PDDocument source;
   /**
    * Maps each object number to its PDFBox key, which carries the generation; getObject uses it to
    * fetch the object from PDFBox's pool and to copy the generation.
    */
   private final Map<Integer, COSObjectKey> keys = new HashMap<>();
   final Map<Integer, PdfObject> objects = new HashMap<>();
   final PdfDictionary trailer;
   private List<PdfDictionary> pages;

   public PdfDocument(byte[] bytes, String fileName) throws IOException {
      this.bytes = bytes;
      this.fileName = fileName;
      this.source = Loader.loadPDF(bytes);
      for (COSObjectKey key : source.getDocument().getXrefTable().keySet()) {
         keys.put((int) key.getNumber(), key);
      }
      this.trailer = (PdfDictionary) convert(source.getDocument().getTrailer());
   }

   /** A document of one empty page of the given size. */
   public static PdfDocument createBlankDocument(Rectangle2D format) throws IOException {
      try (PDDocument blank = new PDDocument()) {
         PDPage page = new PDPage(new PDRectangle((float) format.getX(), (float) format.getY(),
               (float) format.getWidth(), (float) format.getHeight()));
         page.setResources(new PDResources());
         blank.addPage(page);
         // Opening and closing a content stream gives the page an empty Contents entry before
         // saving.
         new PDPageContentStream(blank, page).close();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         blank.save(out);
         // The saved bytes are parsed again through the constructor, so a blank document is built
         // the same way as a read one, but with no file name.
         return new PdfDocument(out.toByteArray(), null);
      }
   }

   byte[] getBytes() {
      return bytes;
   }

   public String getFileName() {
      return fileName;
   }

   /** Highest object number in use plus one. */
   int getSize() {
      // Takes the largest of the trailer's Size, one past each converted or registered object
      // number, and one past PDFBox's highest cross-reference number; for example, Size 20 with
      // object 25 registered gives 26.
      int size = (int) PdfReal.number(trailer.get("Size"), 0);
      for (int n : objects.keySet()) {
         size = Math.max(size, n + 1);
      }
      return Math.max(size, (int) source.getDocument().getHighestXRefObjectNumber() + 1);
   }

   public PdfObject getObject(int num) {
      PdfObject o = objects.get(num);
      COSObjectKey key = keys.get(num);
      // Only numbers in the cross-reference table are converted; an unknown number with nothing
      // registered returns null.
      if (o == null && key != null) {
         o = convert(source.getDocument().getObjectFromPool(key).getObject());
         // PdfBoolean values are the shared TRUE and FALSE, so they get no number and are not
         // cached; numbering them would change every use of them.
         if (o != null && !(o instanceof PdfBoolean)) {
            o.objectNumber = num;
            o.generation = key.getGeneration();
            // The trailer's Info entry is a reference whose objectNumber names the Info
            // dictionary; when this object is that dictionary, its Producer string is replaced by
            // a ProducerString built from the same bytes.
            PdfObject info = trailer.get("Info");
            if (info != null && info.objectNumber == num && o instanceof PdfDictionary
                  && ((PdfDictionary) o).get("Producer") instanceof PdfString) {
               PdfDictionary d = (PdfDictionary) o;
               d.put("Producer", new ProducerString(((PdfString) d.get("Producer")).getBytes()));
            }
            objects.put(num, o);
         }
      }
      return o;
   }

   private PdfObject convert(COSBase b) {
      if (b instanceof COSObject) {
         // Indirect objects stay references here and are converted only when resolved through
         // getObject, so a reference cycle does not recurse.
         return new PdfReference((int) ((COSObject) b).getObjectNumber(), ((COSObject) b).getGenerationNumber());
      } else if (b instanceof COSDictionary) {
         PdfDictionary d = new PdfDictionary(this);
         d.source = b;
         for (Map.Entry<COSName, COSBase> e : ((COSDictionary) b).entrySet()) {
            PdfObject v = convert(e.getValue());
            // Entries of unsupported PDFBox types, which convert gives as null, are left out of
            // the dictionary.
            if (v != null) {
               d.put(e.getKey().getName(), v);
            }
         }
         return d;
      } else if (b instanceof COSArray) {
         PdfArray a = new PdfArray();
         for (int i = 0; i < ((COSArray) b).size(); i++) {
            // Arrays instead keep a null item in place of an unsupported one, so their indexes
            // still match the source array.
            a.items.add(convert(((COSArray) b).get(i)));
         }
         return a;
      } else if (b instanceof COSInteger) {
         return new PdfInteger(((COSInteger) b).intValue());
      } else if (b instanceof COSFloat) {
         return new PdfReal(((COSFloat) b).floatValue());
      } else if (b instanceof COSName) {
         return new PdfName(((COSName) b).getName(), false);
      } else if (b instanceof COSString) {
         return new PdfString(((COSString) b).getBytes());
      } else if (b instanceof COSBoolean) {
         return ((COSBoolean) b).getValue() ? PdfBoolean.TRUE : PdfBoolean.FALSE;
      }
      // Types not handled above, such as PDF null objects, give null.
      return null;
   }

   PdfObject resolve(PdfObject o) {
      return o instanceof PdfReference ? getObject(o.objectNumber) : o;
   }

   public PdfDictionary getCatalog() {
      return (PdfDictionary) resolve(trailer.get("Root"));
   }

   private List<PdfDictionary> pages() throws ParseException {
      if (pages == null) {
         pages = new ArrayList<>();
         collectPages(getCatalog().getResolved("Pages"), 0);
      }
      return pages;
   }

   private void collectPages(PdfObject node, int depth) throws ParseException {
      // Nodes that are not dictionaries, and nodes 64 or more levels down, are skipped, which also
      // stops a tree whose Kids loop back on itself.
      if (node instanceof PdfDictionary && depth < 64) {
         PdfArray kids = ((PdfDictionary) node).getAs("Kids", PdfArray.class);
         // A node without Kids is taken as a page, added in document order.
         if (kids == null) {
            pages.add((PdfDictionary) node);
         } else {
            for (PdfObject kid : kids.items) {
               collectPages(resolve(kid), depth + 1);
            }
         }
      }
   }

   public PdfPage getPage(int index) throws ParseException {
      return new PdfPage(pages().get(index));
   }

   /** The terminal fields of the AcroForm, named by their full dotted names. */
   public List<FormField> getFormFields() throws ParseException {
      List<FormField> fields = new ArrayList<>();
      PdfDictionary acroForm = getCatalog().getAs("AcroForm", PdfDictionary.class);
      PdfArray top = acroForm == null ? null : acroForm.getAs("Fields", PdfArray.class);
      if (top != null) {
         collectFields(top, null, null, fields, 0);
      }
      return fields;
   }

   private void collectFields(PdfArray kids, String parentName, String parentType, List<FormField> out,
         int depth) throws ParseException {
      for (PdfObject kid : kids.items) {
         PdfObject o = resolve(kid);
         // Non-dictionaries and anything more than 32 levels below the top are skipped, which
         // bounds a cyclic field tree.
         if (!(o instanceof PdfDictionary) || depth > 32) {
            continue;
         }
         PdfDictionary field = (PdfDictionary) o;
         PdfString t = field.getAs("T", PdfString.class);
         if (t == null) {
            continue; // a widget of its parent field
         }
         // Full names join the partial names with dots, so a parent named form with a child named
         // name gives form.name; a field without FT inherits its parent's type.
         String name = parentName == null ? t.getValue() : parentName + '.' + t.getValue();
         PdfName ft = field.getAs("FT", PdfName.class);
         String type = ft == null ? parentType : ft.getName();
         PdfArray sub = field.getAs("Kids", PdfArray.class);
         boolean terminal = true;
         // The field is terminal unless one of its kids has a T entry; kids without T are its
         // widgets.
         for (int i = 0; sub != null && i < sub.size(); i++) {
            PdfObject k = resolve(sub.get(i));
            terminal &= !(k instanceof PdfDictionary && ((PdfDictionary) k).containsKey("T"));
         }
         if (!terminal) {
            collectFields(sub, name, type, out, depth + 1);
            continue;
         }
         // Ff defaults to 0. A Btn field with flag 1 << 15 becomes a ToggleFormField, and one with
         // neither that flag nor 1 << 16 becomes a CheckboxFormField. A Btn with only 1 << 16, or
         // any type other than Tx and Btn, becomes an anonymous FormField.
         int ff = (int) PdfReal.number(field.getResolved("Ff"), 0);
         if ("Tx".equals(type)) {
            out.add(new TextFormField(field, name));
         } else if ("Btn".equals(type) && (ff & (1 << 15)) != 0) {
            out.add(new ToggleFormField(field, name));
         } else if ("Btn".equals(type) && (ff & (1 << 16)) == 0) {
            out.add(new CheckboxFormField(field, name));
         } else {
            out.add(new FormField(field, name) { });
         }
      }
   }

   /** The dictionary of the field with this full name, or null. */
   public PdfDictionary getFormField(String name) throws ParseException {
      for (FormField field : getFormFields()) {
         // Fields are collected afresh on each call and compared by exact full name, and the first
         // match wins.
         if (field.getName().equals(name)) {
            return field.dict;
         }
      }
      return null;
   }

   public static boolean isSignatureField(PdfResourceRef field) {
      return field instanceof PdfDictionary && ((PdfDictionary) field).get("FT") instanceof PdfName
            && ((PdfName) ((PdfDictionary) field).get("FT")).getName().equals("Sig");
   }

   /**
    * The page a signature annotation goes on: the page whose annotations hold the named form
    * field's widget, otherwise the last page.
    */
   public AnnotationPageInfo getAnnotationPageInfo(PDFAnnotationDataItem item) throws ParseException {
      // Starts at the last page; in a document with no pages this is -1, and getPage then throws
      // IndexOutOfBoundsException.
      int index = pages().size() - 1;
      String fieldName = item.getPdfSigPositionInFormField();
      PdfDictionary field = StringUtils.isEmpty(fieldName) ? null : getFormField(fieldName);
      if (field != null) {
         PdfArray kids = field.getAs("Kids", PdfArray.class);
         // The widget is the field's first kid when the field has Kids, otherwise the field
         // itself, as when field and widget share one dictionary.
         int widget = kids != null && kids.size() > 0 ? kids.get(0).objectNumber : field.objectNumber;
         for (int i = 0; i < pages().size(); i++) {
            PdfArray annots = pages().get(i).getAs("Annots", PdfArray.class);
            // Pages are searched for a reference to that object number with generation 0. The loop
            // does not stop at a match, so the last page holding the reference is chosen; with no
            // match, the last page stays.
            if (annots != null && annots.contains(new PdfReference(widget, 0))) {
               index = i;
            }
         }
      }
      AnnotationPageInfo info = new AnnotationPageInfo();
      info.setPageIndex(index);
      info.setPage(getPage(index));
      return info;
   }

   /**
    * Writes the widget of a signature. An existing field keeps its widget; otherwise a new
    * signature field with its widget goes on the page's annotations and into pendingFields. When
    * the item asks for a visible annotation the widget gets an appearance naming the signer and
    * the date.
    */
   public void writeSignatureAnnotation(PdfWriter writer, PdfDictionary page, PdfArray annots,
         PdfArray pendingFields, int sigObjNum, int pgnum, PdfDictionary field,
         PDFAnnotationDataItem item, Date date) throws ParseException {
      PdfDictionary widget = field;
      if (widget == null) {
         widget = new PdfDictionary(this);
         widget.put("Type", new PdfName("Annot", false));
         widget.put("Subtype", new PdfName("Widget", false));
         widget.put("FT", new PdfName("Sig", false));
         // The new field is named after the signature object's number, e.g. Signature12, and its V
         // points to that object.
         widget.put("T", new PdfString("Signature" + sigObjNum));
         widget.put("V", new PdfReference(sigObjNum, 0));
         widget.put("F", new PdfInteger(FieldFlags.PRINT.getValue() | FieldFlags.LOCK.getValue()));
         // Positions 1 to 18 fill a grid of three columns from the bottom of the page upwards.
         int pos = Math.max(item.getPdfSigPosition() - 1, 0);
         // Position 5 gives pos 4, column 1 and row 1, so x = 216, y = 96 and Rect [216 96 386
         // 146]; position 19 wraps back to row 0, and positions below 1 act as 1.
         double x = 36 + (pos % 3) * 180;
         double y = 36 + (pos / 3 % 6) * 60;
         PdfArray rect = new PdfArray();
         rect.add(new PdfReal(x), new PdfReal(y), new PdfReal(x + 170), new PdfReal(y + 50));
         // Without a visible annotation, the widget gets a zero-size Rect [0 0 0 0].
         widget.put("Rect", item.getPdfDisplayAnnotation() ? rect : PdfArray.parse("[0 0 0 0]".getBytes()));
         // The widget is registered with the writer before its reference is put into annots and
         // pendingFields.
         writer.addObject(widget, true);
         widget.put("P", page.getReference());
         annots.add(widget.getReference());
         pendingFields.add(widget.getReference());
      }
      if (item.getPdfDisplayAnnotation() && widget.getAs("Rect", PdfArray.class) != null) {
         PdfArray rect = widget.getAs("Rect", PdfArray.class);
         // Width and height come from the Rect corners in either order; for a new widget they are
         // 170 and 50.
         double w = Math.abs(PdfReal.number(rect.get(2), 0) - PdfReal.number(rect.get(0), 0));
         double h = Math.abs(PdfReal.number(rect.get(3), 0) - PdfReal.number(rect.get(1), 0));
         String signer = item.getPdfSigContactInfo() == null ? "" : item.getPdfSigContactInfo();
         String text = "Signed " + signer + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
         PdfDictionary ap = new PdfDictionary(this);
         ap.put("Type", new PdfName("XObject", false));
         ap.put("Subtype", new PdfName("Form", false));
         // The BBox uses the size cut to whole units, while the drawing below uses the unrounded
         // values.
         ap.put("BBox", PdfArray.parse(("[0 0 " + (int) w + " " + (int) h + "]").getBytes()));
         ap.put("Resources", fontResources());
         // Strokes a blue border of width 1 inset by half a unit, then writes the text in
         // Helvetica at 9 points from x 4, roughly centred in height; for 170 by 50 the border is
         // 0.5 0.5 169 49 and the text starts at 4 22. Characters outside 0x20 to 0xFF become '?'
         // to suit the WinAnsi font.
         ap.setStreamBytes(("0 0 1 RG 1 w 0.5 0.5 " + (w - 1) + " " + (h - 1) + " re S BT /Helv 9 Tf 4 "
               + (h / 2 - 3) + " Td " + new PdfString(text.replaceAll("[^\\x20-\\xff]", "?")) + " Tj ET")
               .getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
         writer.addObject(ap, true);
         PdfDictionary apDict = new PdfDictionary(this);
         apDict.put("N", ap.getReference());
         widget.put("AP", apDict);
      }
      // The widget is marked updated in every case, whether reused or new, with or without an
      // appearance.
      writer.markUpdated(widget);
   }

   /**
    * Builds the resources that make the name Helv in the appearance stream stand for Helvetica
    * with WinAnsiEncoding; these dictionaries are direct objects, not registered with the writer.
    */
   private PdfDictionary fontResources() {
      PdfDictionary helv = new PdfDictionary(this);
      helv.put("Type", new PdfName("Font", false));
      helv.put("Subtype", new PdfName("Type1", false));
      helv.put("BaseFont", new PdfName("Helvetica", false));
      helv.put("Encoding", new PdfName("WinAnsiEncoding", false));
      PdfDictionary fonts = new PdfDictionary(this);
      fonts.put("Helv", helv);
      PdfDictionary res = new PdfDictionary(this);
      res.put("Font", fonts);
      return res;
   }
}
