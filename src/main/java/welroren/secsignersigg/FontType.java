package welroren.secsignersigg;

/** The /Subtype of a font. */
public enum FontType {
   TYPE0, TYPE1, TRUETYPE, TYPE3
}
