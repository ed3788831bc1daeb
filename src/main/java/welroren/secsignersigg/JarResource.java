package welroren.secsignersigg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files inside the program's jar: the jar of the given name on the class path, else the jar (or
 * class folder) this program runs from.
 */
public class JarResource
{
  private final File location;

  public JarResource(String jarName) throws IOException
  {
    File found = null;
    for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
      if (new File(entry).getName().equals(jarName))
        found = new File(entry);
    if (found == null) {
      try {
        found = new File(JarResource.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      } catch (URISyntaxException | SecurityException | NullPointerException e) {
        throw new IOException("Cannot find " + jarName + ": " + e, e);
      }
    }
    location = found;
  }

  /** The bytes of an entry, or null when the jar has no such entry. */
  public byte[] getBytes(String entry) throws IOException
  {
    if (location.isDirectory()) {
      File file = new File(location, entry);
      return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }
    try (ZipFile zip = new ZipFile(location)) {
      ZipEntry e = zip.getEntry(entry);
      if (e == null)
        return null;
      try (InputStream in = zip.getInputStream(e)) {
        return in.readAllBytes();
      }
    }
  }
}
