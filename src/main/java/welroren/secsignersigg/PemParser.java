package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Reads the certificates of a PEM text (such as the Mozilla CA list, cacert.pem).
 */
public final class PemParser
{
  private static final String BEGIN = "-----BEGIN CERTIFICATE-----";
  private static final String END = "-----END CERTIFICATE-----";

  private PemParser() {}

  /** Each certificate's DER bytes, in file order, named "certificate-n". */
  public static SignatureFile[] parseCertificates(byte[] pem)
  {
    String text = new String(pem, StandardCharsets.US_ASCII);
    List<SignatureFile> ret = new ArrayList<>();
    int pos = 0;
    for (int begin = text.indexOf(BEGIN); begin >= 0; begin = text.indexOf(BEGIN, pos)) {
      int end = text.indexOf(END, begin);
      if (end < 0)
        break;
      byte[] der = Base64.getMimeDecoder().decode(text.substring(begin + BEGIN.length(), end));
      ret.add(new SignatureFile(der, "certificate-" + (ret.size() + 1)));
      pos = end + END.length();
    }
    return ret.toArray(new SignatureFile[0]);
  }
}
