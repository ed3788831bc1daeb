package welroren.secsignersigg;

/** Compresses a byte array. */
public abstract class Compressor {

   public abstract byte[] compress(byte[] input);
}
