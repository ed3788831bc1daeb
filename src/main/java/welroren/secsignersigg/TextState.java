/*
 * Holds the eight text parameters of a graphics state behind plain getters and setters, and copy()
 * lets a caller keep a separate snapshot, so later setters on one instance leave the other
 * unchanged.
 */
package welroren.secsignersigg;

/** The text parameters of the graphics state. */
public class TextState {
   private float charSpacing;
   private float wordSpacing;
   /**
    * Starts at 12 and horizontal scaling at 1, while the spacing, leading and rise values start at
    * 0, the float default.
    */
   private float fontSize = 12;
   private float horizontalScaling = 1;
   private float leading;
   private float rise;
   private PdfFont font;
   private RenderMode renderMode = RenderMode.FILL;

   /**
    * Copies field by field. The font reference is shared, so both states point at the same PdfFont
    * object, but changing a float or the render mode on one leaves the other as it was.
    */
   TextState copy() {
      TextState t = new TextState();
      t.charSpacing = charSpacing;
      t.wordSpacing = wordSpacing;
      t.fontSize = fontSize;
      t.horizontalScaling = horizontalScaling;
      t.leading = leading;
      t.rise = rise;
      t.font = font;
      t.renderMode = renderMode;
      return t;
   }

   public float getCharSpacing() {
      return charSpacing;
   }

   public void setCharSpacing(float charSpacing) {
      this.charSpacing = charSpacing;
   }

   public float getWordSpacing() {
      return wordSpacing;
   }

   public void setWordSpacing(float wordSpacing) {
      this.wordSpacing = wordSpacing;
   }

   public float getFontSize() {
      return fontSize;
   }

   public void setFontSize(float fontSize) {
      this.fontSize = fontSize;
   }

   public float getHorizontalScaling() {
      return horizontalScaling;
   }

   public void setHorizontalScaling(float horizontalScaling) {
      this.horizontalScaling = horizontalScaling;
   }

   public float getLeading() {
      return leading;
   }

   public void setLeading(float leading) {
      this.leading = leading;
   }

   public float getRise() {
      return rise;
   }

   public void setRise(float rise) {
      this.rise = rise;
   }

   public PdfFont getFont() {
      return font;
   }

   public void setFont(PdfFont font) {
      this.font = font;
   }

   public RenderMode getRenderMode() {
      return renderMode;
   }

   public void setRenderMode(RenderMode renderMode) {
      this.renderMode = renderMode;
   }
}
