package welroren.secsignersigg;

/** A PDF value as dictionaries hand it out: a direct object or a reference to an indirect one. */
public interface PdfResourceRef {

   /** The number of the indirect object this is or points at; 0 for a direct object. */
   int getObjectNumber();

   PdfObject copy();
}
