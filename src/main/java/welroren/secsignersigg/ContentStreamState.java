package welroren.secsignersigg;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything a content stream's operators share while one page is rendered. */
public class ContentStreamState {
   PdfPage page;
   /** The resources in force (page, form or pattern). */
   PdfResources resources;
   GraphicsState graphicsState;
   TextState textState = new TextState();
   /** The current path. */
   PathBuilder path = new PathBuilder();
   Graphics2D graphics;
   /** The bytes of the string being shown. */
   final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   /** The latest clip path set by W n, in device space. */
   Shape clip;
   final float[] rectOperands = new float[4];
   final float[] operands = new float[6];
   /** The TJ adjustment summed since the last string. */
   double tjAdjustment;
   /** The pending horizontal shift of the text matrix (the last glyph's advance). */
   double pendingShift;
   /** Font size, horizontal scaling and rise as a matrix. */
   final double[][] textStateMatrix = Matrix.identity(3).values;
   final double[][] translationMatrix = Matrix.identity(3).values;
   /** Open marked-content tags. */
   final Deque<String> markedContentTags = new ArrayDeque<>();
   /** Optional-content (/OC) tags and their operands. */
   final Deque<String> optionalContent = new ArrayDeque<>();
   /** Keys of images that could not be built. */
   final Set<String> failedImages = new HashSet<>();
   /** Images already built, by key. */
   final Map<String, CachedImage> imageCache = new HashMap<>();
   /** The glyphs collected with their text and boxes; null when no text is collected. */
   List<ContentToken> output;
   /** Set once painting is to stop; state changes and collection go on. */
   boolean paintingStopped;

   /** The raw string operands shown, in order. */
   final List<String> shownText = new ArrayList<>();
   /** The union of the device-space bounds of everything painted and every clip set. */
   Rectangle2D paintedArea;

   private Matrix textMatrix = Matrix.identity(3);
   private Matrix lineMatrix = Matrix.identity(3);
   private final Deque<GraphicsState> savedGraphics = new ArrayDeque<>();
   private final Deque<TextState> savedText = new ArrayDeque<>();

   ContentStreamState(PdfPage page, Graphics2D graphics, Matrix ctm) throws java.text.ParseException {
      this.page = page;
      this.graphics = graphics;
      this.graphicsState = new GraphicsState(graphics, ctm);
      this.resources = new PdfResources(page.getResources(), this);
   }

   void addText(String rawOperand, PdfFont font) {
      shownText.add(rawOperand);
   }

   /** Collects a glyph: its box is the outline under the current transform of the graphics. */
   void collectGlyph(Area glyph, ContentToken token) {
      if (glyph.isEmpty()) {
         Point2D origin = graphics.getTransform().transform(new Point2D.Double(), null);
         token.setBounds(new Rectangle2D.Double(origin.getX(), origin.getY(), 0, 0));
      } else {
         token.setBounds(graphics.getTransform().createTransformedShape(glyph).getBounds2D());
      }
      output.add(token);
   }

   void addPaintedArea(Shape shape) {
      if (shape != null) {
         Rectangle2D b = shape.getBounds2D();
         paintedArea = paintedArea == null ? b : paintedArea.createUnion(b);
      }
   }

   /** The text matrix Tm. */
   Matrix getTextMatrix() {
      return textMatrix;
   }

   void setTextMatrix(Matrix tm) {
      this.textMatrix = tm;
   }

   /** The text line matrix Tlm. */
   Matrix getLineMatrix() {
      return lineMatrix;
   }

   void setLineMatrix(Matrix tlm) {
      this.lineMatrix = tlm;
   }

   /** True while text is collected. */
   boolean isTextMode() {
      return output != null;
   }

   PdfObject lookupResource(PdfResourceRef ref) {
      return page.getPageDictionary().document.resolve((PdfObject) ref);
   }

   void pushState() {
      savedGraphics.push(graphicsState.copy());
      savedText.push(textState.copy());
   }

   void popState() {
      if (!savedGraphics.isEmpty()) {
         graphicsState = savedGraphics.pop();
         textState = savedText.pop();
         graphics.setClip(graphicsState.getClip());
      }
   }
}
