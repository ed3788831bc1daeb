/*
 * Tests the PDF renderer, text collection and the signature-field writer on small documents built
 * in memory with PDFBox. page builds a one-page document with fixed resources (a font, an image, a
 * tiling pattern, and a form with its own graphics state) and a content stream given as text. form
 * builds an AcroForm document with a text field, a checkbox and a signature field. Rendering is
 * checked by sampling pixel colours or counting black pixels at known device coordinates, and
 * writer output by reloading the bytes with PDFBox and reading the COS objects.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDTilingPattern;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;

import welroren.pdf.PDFAnnotationDataItem;

class PdfTest {

   /** A 200 x 200 page with the given content, font /F1 (Helvetica) and a green image /Im1. */
   private static PdfDocument page(String content) throws Exception {
      // Defaults to the 200 x 200 box without rotation; rendered at scale 1 the image is 200 x 200
      // pixels.
      return page(content, new PDRectangle(200, 200), 0);
   }

   private static PdfDocument page(String content, PDRectangle box, int rotate) throws Exception {
      // The document is saved to bytes before try-with-resources closes it, and PdfDocument is
      // built from those bytes, so nothing relies on the closed PDFBox object.
      try (PDDocument doc = new PDDocument()) {
         PDPage page = new PDPage(box);
         page.setRotation(rotate);
         PDResources res = new PDResources();
         res.put(COSName.getPDFName("F1"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
         // All four pixels are set to pure green, so any pixel sampled inside the drawn image is
         // Color.GREEN.
         BufferedImage green = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
         green.setRGB(0, 0, 0x00FF00);
         green.setRGB(1, 0, 0x00FF00);
         green.setRGB(0, 1, 0x00FF00);
         green.setRGB(1, 1, 0x00FF00);
         res.put(COSName.getPDFName("Im1"), LosslessFactory.createFromImage(doc, green));
         // pattern /P1: a blue 10 x 10 cell; form /Fm1: a unit square filled blue through its own /GS1
         PDTilingPattern pattern = new PDTilingPattern();
         pattern.setBBox(new PDRectangle(10, 10));
         pattern.setResources(new PDResources());
         res.put(COSName.getPDFName("P1"), pattern);
         PDFormXObject form = new PDFormXObject(doc);
         form.setBBox(new PDRectangle(1, 1));
         form.setResources(new PDResources());
         PDExtendedGraphicsState half = new PDExtendedGraphicsState();
         // Alpha 0.5 applies to fills only, which is what makes the form's blue square half
         // transparent.
         half.setNonStrokingAlphaConstant(0.5f);
         form.getResources().put(COSName.getPDFName("GS1"), half);
         res.put(COSName.getPDFName("Fm1"), form);
         for (Object[] stream : new Object[][] {{pattern.getContentStream(), "0 0 1 rg 0 0 10 10 re f"},
               {form.getContentStream(), "/GS1 gs 0 0 1 rg 0 0 1 1 re f"}}) {
            try (OutputStream os = ((PDStream) stream[0]).createOutputStream()) {
               // ISO-8859-1 turns each character into a single byte, matching the byte-oriented
               // content stream.
               os.write(((String) stream[1]).getBytes(StandardCharsets.ISO_8859_1));
            }
         }
         page.setResources(res);
         page.setContents(new PDStream(doc, new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1))));
         doc.addPage(page);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         doc.save(out);
         return new PdfDocument(out.toByteArray(), null);
      }
   }

   /**
    * Counts pixels whose RGB part is pure black, with the alpha bits masked off, in the half-open
    * box from x0,y0 up to but not including x1,y1.
    */
   private static int dark(BufferedImage img, int x0, int y0, int x1, int y1) {
      int n = 0;
      for (int y = y0; y < y1; y++) {
         for (int x = x0; x < x1; x++) {
            n += (img.getRGB(x, y) & 0xFFFFFF) == 0 ? 1 : 0;
         }
      }
      return n;
   }

   @Test
   void rendersPathImageAndText() throws Exception {
      // The first line fills a 100 x 50 rectangle at 20,20 with blue and strokes it red with width
      // 4; the second scales the 2 x 2 green image to 50 points at 130,130; the third draws a 2 x
      // 1 inline image in ASCII hex, one green and one red pixel, scaled to 20 points at 150,20;
      // the last sets "Hi" in 40-point Helvetica.
      PdfDocument doc = page("q 1 0 0 RG 0 0 1 rg 4 w 20 20 100 50 re B Q\n"
            + "q 50 0 0 50 130 130 cm /Im1 Do Q\n"
            + "q 20 0 0 20 150 20 cm BI /W 2 /H 1 /BPC 8 /F /AHx ID 00FF00 FF0000> EI Q\n"
            + "BT /F1 40 Tf 20 150 Td (Hi) Tj ET");
      BufferedImage img = PdfRenderer.renderPage(doc, 0, 1);
      // user space y up, the image y down: device y = 200 - y
      assertEquals(Color.BLUE.getRGB(), img.getRGB(70, 155));
      // 70,155 is user 70,45 inside the fill, 20,155 lies on the left stroke, which covers x 18 to
      // 22, and 10,155 lies left of it on the white page.
      assertEquals(Color.RED.getRGB(), img.getRGB(20, 155));
      assertEquals(Color.WHITE.getRGB(), img.getRGB(10, 155));
      // 155,45 is user 155,155, inside the image square from 130 to 180.
      assertEquals(Color.GREEN.getRGB(), img.getRGB(155, 45));
      // the inline image: green left half, red right half
      assertEquals(Color.GREEN.getRGB(), img.getRGB(155, 170));
      assertEquals(Color.RED.getRGB(), img.getRGB(165, 170));
      // "Hi" sits on the baseline y 150 (device 50), 40 points high at most
      assertTrue(dark(img, 20, 20, 55, 51) > 100);
      assertEquals(0, dark(img, 0, 51, 200, 60) + dark(img, 60, 0, 130, 60));
   }

   @Test
   void strokesBesideFillPatternAndAppliesFormGraphicsState() throws Exception {
      // The pattern becomes the fill colour only; S strokes the first rectangle without filling
      // it, and B both fills and strokes the second one at 150,20.
      BufferedImage img = PdfRenderer.renderPage(page("/Pattern cs /P1 scn 1 0 0 RG 4 w 20 20 100 50 re S\n"
            + "150 20 30 30 re B\n"
            + "q 40 0 0 40 140 140 cm /Fm1 Do Q"), 0, 1);
      // the fill pattern paints its cell; the strokes keep their own red
      assertEquals(Color.BLUE.getRGB(), img.getRGB(5, 195));
      assertEquals(Color.RED.getRGB(), img.getRGB(20, 155));
      // 70,155 is inside the first rectangle, which S leaves unfilled, and 150,165 lies on the
      // left edge of the second rectangle, whose stroke stays red over the pattern fill.
      assertEquals(Color.WHITE.getRGB(), img.getRGB(70, 155));
      assertEquals(Color.RED.getRGB(), img.getRGB(150, 165));
      // the form's own /GS1 makes its blue fill half transparent
      Color form = new Color(img.getRGB(160, 40));
      assertEquals(255, form.getBlue());
      assertEquals(128, form.getRed(), 2);
   }

   @Test
   void collectsTextWithGlyphBoxes() throws Exception {
      // Td starts at 30,100 and then moves 40 down; a TJ number is subtracted from the position in
      // thousandths of an em, so -1000 after A moves B one whole em, 20 points, to the right.
      PdfDocument doc = page("BT /F1 20 Tf 30 100 Td (Hi) Tj 0 -40 Td [(A) -1000] TJ (B) Tj ET");
      // One token per glyph in drawing order, with bounds in device space where y grows downwards,
      // so the baseline at user y 100 lands at device y 100 on the 200-point page.
      List<ContentToken> glyphs = PdfRenderer.collectText(doc, 0);
      StringBuilder text = new StringBuilder();
      glyphs.forEach(g -> text.append(g.getText()));
      assertEquals("HiAB", text.toString());
      // H: left edge near x 30, baseline at device y 100, cap height about 14
      assertEquals(32, glyphs.get(0).getBounds().getMinX(), 2);
      assertEquals(100, glyphs.get(0).getBounds().getMaxY(), 1);
      assertEquals(86, glyphs.get(0).getBounds().getMinY(), 2);
      // B follows A's advance (0.667 em) plus the trailing TJ adjustment of one em (side bearings
      // differ by less than 2)
      double gap = glyphs.get(3).getBounds().getMinX() - glyphs.get(2).getBounds().getMinX();
      assertEquals(0.667 * 20 + 20, gap, 2.5);
   }

   @Test
   void turnsRotatedPages() throws Exception {
      // a blue bar along the bottom edge, "H" on the baseline y 100 from x 30
      String content = "0 0 1 rg 0 0 100 50 re f BT /F1 20 Tf 30 100 Td (H) Tj ET";
      // A 600 x 400 page with /Rotate 90 renders as 400 x 600, width and height swapped.
      PdfDocument doc = page(content, new PDRectangle(600, 400), 90);
      BufferedImage img = PdfRenderer.renderPage(doc, 0, 1);
      assertEquals(400, img.getWidth());
      assertEquals(600, img.getHeight());
      // turned clockwise: the bottom edge is now the left edge, running downwards
      assertEquals(Color.BLUE.getRGB(), img.getRGB(25, 90));
      assertEquals(Color.WHITE.getRGB(), img.getRGB(90, 25));
      ContentToken h = PdfRenderer.collectText(doc, 0).get(0);
      // Text bounds turn with the page: the baseline at user y 100 becomes device x 100, and x 30
      // plus the side bearing becomes device y of about 32.
      assertEquals(100, h.getBounds().getMinX(), 1);
      assertEquals(32, h.getBounds().getMinY(), 2);
      // 270: the bottom edge becomes the right edge, running upwards
      img = PdfRenderer.renderPage(page(content, new PDRectangle(600, 400), 270), 0, 1);
      // At 270 the bar covers device x 350 to 400 and y 500 to 600; at 180 it covers x 500 to 600
      // and y 0 to 50, where 550,25 lies.
      assertEquals(Color.BLUE.getRGB(), img.getRGB(375, 510));
      assertEquals(Color.BLUE.getRGB(), PdfRenderer.renderPage(page(content, new PDRectangle(600, 400), 180), 0, 1).getRGB(550, 25));
   }

   /** A page with text field Name, checkbox Agree and signature field Signature1 locking Name. */
   private static byte[] form(boolean indirectKids) throws Exception {
      try (PDDocument doc = new PDDocument()) {
         PDPage page = new PDPage();
         doc.addPage(page);
         doc.getDocumentInformation().setTitle("Contract");
         doc.getDocumentInformation().setProducer("Maker");
         PDAcroForm form = new PDAcroForm(doc);
         doc.getDocumentCatalog().setAcroForm(form);
         PDField[] fields = {new PDTextField(form), new PDCheckBox(form), new PDSignatureField(form)};
         String[] names = {"Name", "Agree", "Signature1"};
         for (int i = 0; i < 3; i++) {
            fields[i].setPartialName(names[i]);
            // The widgets stack downward 50 points apart, each 150 x 30 at x 50, starting at y
            // 600, 550 and 500.
            fields[i].getWidgets().get(0).setRectangle(new PDRectangle(50, 600 - 50 * i, 150, 30));
            fields[i].getWidgets().get(0).setPage(page);
            page.getAnnotations().add(fields[i].getWidgets().get(0));
            form.getFields().add(fields[i]);
         }
         // The signature field's /Lock names Name with Action Include; the writer is expected to
         // turn it into a FieldMDP reference and make Name read-only, as
         // preparesSignatureInExistingField checks.
         COSDictionary lock = new COSDictionary();
         lock.setName(COSName.TYPE, "SigFieldLock");
         lock.setName(COSName.getPDFName("Action"), "Include");
         lock.setItem(COSName.FIELDS, new COSArray(List.of(new COSString("Name"))));
         fields[2].getCOSObject().setItem(COSName.getPDFName("Lock"), lock);
         if (indirectKids) {
            COSDictionary pages = doc.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PAGES);
            // With indirectKids the page tree's /Kids array is wrapped in a COSObject, so the
            // writer finds a reference where a plain array would normally be.
            pages.setItem(COSName.KIDS, new COSObject(pages.getDictionaryObject(COSName.KIDS)));
         }
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         doc.save(out);
         return out.toByteArray();
      }
   }

   @Test
   void preparesSignatureInExistingField() throws Exception {
      // The file name is given so that %FILENAME% in the reason can be replaced.
      PdfDocument doc = new PdfDocument(form(false), "contract.pdf");
      PdfWriter writer = new PdfWriter(doc);
      SignatureFieldWriter sfw = new SignatureFieldWriter(doc, writer);
      // The value true for Agree is stored as the checkbox's on state Yes, as checked below.
      sfw.applyFieldValues(new FieldValue[] {new FieldValue("Name", "Alice"), new FieldValue("Agree", "true")},
            false);
      PDFAnnotationDataItem item = new PDFAnnotationDataItem();
      item.setPdfSigPositionInFormField("Signature1");
      item.setPdfSigReason("Approved %FILENAME%");
      item.setPdfSigContactInfo("Alice");
      Date now = new Date();
      sfw.setSignatureMetadata(item);
      // The writer's steps run in this order: metadata and dates, placing the annotation, marking
      // the field as a signature, the signature annotation and then the pending fields; the bytes
      // are read only after the last of these.
      sfw.setSigningDate(now);
      sfw.setModDate(now, true);
      sfw.setModifiedBy("Signer", true);
      sfw.addAnnotationToPage(item);
      sfw.markFormFieldAsSignature(item);
      sfw.addSignatureAnnotation(item, now, 0, false);
      sfw.addPendingFields(item);
      try (PDDocument out = Loader.loadPDF(writer.toByteArray())) {
         PDAcroForm form = out.getDocumentCatalog().getAcroForm();
         // SigFlags 3 combines SignaturesExist and AppendOnly, and bit 1 of the signature field's
         // Ff is ReadOnly.
         assertEquals(3, form.getCOSObject().getInt(COSName.SIG_FLAGS));
         assertEquals("Alice", form.getField("Name").getValueAsString());
         assertTrue(form.getField("Name").isReadOnly());
         assertEquals("Yes", form.getField("Agree").getCOSObject().getNameAsString(COSName.V));
         COSDictionary sigField = form.getField("Signature1").getCOSObject();
         assertEquals(1, sigField.getInt(COSName.FF) & 1);
         COSDictionary sig = sigField.getCOSDictionary(COSName.V);
         // %FILENAME% is replaced by the name given to PdfDocument, and the contact info ends up
         // as the signature's /Name.
         assertEquals("Approved contract.pdf", sig.getString(COSName.REASON));
         assertEquals("Alice", sig.getString(COSName.NAME));
         COSDictionary ref = (COSDictionary) ((COSArray) sig.getDictionaryObject(COSName.REFERENCE)).getObject(0);
         assertEquals("FieldMDP", ref.getNameAsString(COSName.getPDFName("TransformMethod")));
         assertEquals("Include", ref.getCOSDictionary(COSName.getPDFName("TransformParams"))
               .getNameAsString(COSName.getPDFName("Action")));
         assertTrue(out.getDocumentInformation().getModificationDate() != null);
         // the file's Info is updated, not replaced
         assertEquals("Contract", out.getDocumentInformation().getTitle());
         // The old producer is kept, with the modifying tool appended after "; modified using".
         assertEquals("Maker; modified using Signer", out.getDocumentInformation().getProducer());
      }
   }

   @Test
   void addsSignatureOnBlankPageUnderIndirectKids() throws Exception {
      PdfDocument doc = new PdfDocument(form(true), null);
      PdfWriter writer = new PdfWriter(doc);
      SignatureFieldWriter sfw = new SignatureFieldWriter(doc, writer);
      PDFAnnotationDataItem item = new PDFAnnotationDataItem();
      // Position 13 with a displayed annotation adds a blank page for the signature: the page
      // count grows to 2, the form gains a fourth field, and the new page holds the single Sig
      // annotation.
      item.setPdfSigPosition(13);
      item.setPdfDisplayAnnotation(true);
      sfw.addAnnotationToPage(item);
      sfw.addSignatureAnnotation(item, new Date(), 1, true);
      sfw.addPendingFields(item);
      try (PDDocument out = Loader.loadPDF(writer.toByteArray())) {
         assertEquals(2, out.getNumberOfPages());
         assertEquals(4, out.getDocumentCatalog().getAcroForm().getFields().size());
         assertEquals(1, out.getPage(1).getAnnotations().size());
         assertEquals("Sig", out.getPage(1).getAnnotations().get(0).getCOSObject().getNameAsString(COSName.FT));
      }
   }

   @Test
   void countsBlankPageInEveryPagesNode() throws Exception {
      // root, mid and leaves: three Pages nodes above the form's page
      ByteArrayOutputStream deep = new ByteArrayOutputStream();
      try (PDDocument doc = Loader.loadPDF(form(false))) {
         COSDictionary root = doc.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PAGES);
         // Each of the three Pages nodes gets the next node as its only kid and a count of 1, so
         // the page sits three levels below the catalog's root.
         COSDictionary[] nodes = {root, new COSDictionary(), new COSDictionary(), doc.getPage(0).getCOSObject()};
         for (int i = 0; i < 3; i++) {
            nodes[i].setItem(COSName.TYPE, COSName.PAGES);
            nodes[i].setItem(COSName.KIDS, new COSArray(List.of(nodes[i + 1])));
            nodes[i].setInt(COSName.COUNT, 1);
            nodes[i + 1].setItem(COSName.PARENT, nodes[i]);
         }
         doc.save(deep);
      }
      PDFAnnotationDataItem item = new PDFAnnotationDataItem();
      item.setPdfSigPosition(13);
      item.setPdfDisplayAnnotation(true);
      PdfDocument doc = new PdfDocument(deep.toByteArray(), null);
      PdfWriter writer = new PdfWriter(doc);
      new SignatureFieldWriter(doc, writer).addAnnotationToPage(item);
      try (PDDocument out = Loader.loadPDF(writer.toByteArray())) {
         COSDictionary node = out.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PAGES);
         for (int i = 0; i < 3; i++) {
            // Adding the blank page must raise /Count from 1 to 2 in every node along the path,
            // not just in the node that receives the page.
            assertEquals(2, node.getInt(COSName.COUNT));
            node = (COSDictionary) node.getCOSArray(COSName.KIDS).getObject(0);
         }
      }
   }

   @Test
   void refusesEndorsementsAndUnevenInfo() throws Exception {
      PdfDocument doc = new PdfDocument(form(false), null);
      SignatureFieldWriter sfw = new SignatureFieldWriter(doc, new PdfWriter(doc));
      PDFAnnotationDataItem item = new PDFAnnotationDataItem();
      item.setPdfSigPositionInFormField("Signature1");
      item.setIsEndorsement(true);
      // An endorsement is refused with a ParseException of offset -2, and two info keys with only
      // one value with offset 0.
      assertEquals(-2, assertThrows(ParseException.class, () -> sfw.markFormFieldAsSignature(item)).getErrorOffset());
      item.setSignatureInfoKeys(new String[] {"Dept", "Id"});
      item.setSignatureInfoValues(new String[] {"Sales"});
      assertEquals(0, assertThrows(ParseException.class, () -> sfw.addSignatureInfo(item, true)).getErrorOffset());
      // Neither refusal wrote a /V value into Signature1.
      assertEquals(null, doc.getFormField("Signature1").get("V"));
   }
}
