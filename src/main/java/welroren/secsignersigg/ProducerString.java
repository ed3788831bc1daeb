package welroren.secsignersigg;

/** The /Producer string of a document's Info dictionary, as the reader hands it out. */
public class ProducerString extends PdfString {

   public ProducerString(byte[] bytes) {
      super(bytes);
   }

   public boolean contains(String text) {
      return getValue().contains(text);
   }
}
