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

  /**
   * Each certificate's DER bytes, in file order, named by the title line before it (the
   * Mozilla list's way) or else "certificate-n".
   */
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
      String[] before = text.substring(pos, begin).trim().split("\n");
      String title = before[before.length - 1].trim();
      if (title.isEmpty() || title.startsWith("#") || title.startsWith("="))
        title = before.length > 1 ? before[before.length - 2].trim() : "";
      if (title.isEmpty() || title.startsWith("#"))
        title = "certificate-" + (ret.size() + 1);
      ret.add(new SignatureFile(der, title));
      pos = end + END.length();
    }
    return ret.toArray(new SignatureFile[0]);
  }
}
