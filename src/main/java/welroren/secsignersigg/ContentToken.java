package welroren.secsignersigg;

import java.awt.geom.Rectangle2D;

/**
 * One character code read from a string operand, with the number of bytes it took. Text
 * collection adds its place in the operand, its Unicode text and its box on the page.
 */
public class ContentToken {
   public static final ContentToken EOF = new ContentToken(-1, 0);

   private int code;
   private int length;
   private int offset;
   private String text;
   private boolean mapped;
   private Rectangle2D bounds;

   public ContentToken(int code, int length) {
      this.code = code;
      this.length = length;
   }

   public int getCode() {
      return code;
   }

   public void setCode(int code) {
      this.code = code;
   }

   public int getLength() {
      return length;
   }

   public void setLength(int length) {
      this.length = length;
   }

   public void setOffset(int offset) {
      this.offset = offset;
   }

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public void setMapped(boolean mapped) {
      this.mapped = mapped;
   }

   /** The glyph's box in device space (image pixels). */
   public Rectangle2D getBounds() {
      return bounds;
   }

   void setBounds(Rectangle2D bounds) {
      this.bounds = bounds;
   }
}
