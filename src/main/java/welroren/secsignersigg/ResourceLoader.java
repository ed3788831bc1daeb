package welroren.secsignersigg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Reads files from a folder of the file system. */
public final class ResourceLoader {

   private ResourceLoader() {
   }

   /** The named files of the folder that exist and can be read, in the order of the names. */
   public static SignatureFile[] loadFromFolder(String folder, String... names) {
      List<SignatureFile> files = new ArrayList<>();
      for (String name : names) {
         Path path = Path.of(folder, name);
         if (Files.isRegularFile(path)) {
            try {
               files.add(new SignatureFile(Files.readAllBytes(path), name));
            } catch (IOException e) {
               Logger.warn("Cannot read " + path + ": " + e.getMessage());
            }
         }
      }
      return files.toArray(new SignatureFile[0]);
   }
}
