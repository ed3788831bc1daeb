package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads templates shipped with the server (resources on the classpath). */
public final class TemplateResourceLoader {

   private TemplateResourceLoader() {
   }

   /**
    * The named resources that exist, in the order of the names; with required, a missing one is
    * an IOException.
    */
   public static List<SignatureFile> loadResources(Long orgId, boolean required, String... names) throws IOException {
      List<SignatureFile> files = new ArrayList<>();
      for (String name : names) {
         try (InputStream in = TemplateResourceLoader.class.getResourceAsStream("/" + name)) {
            if (in != null) {
               files.add(new SignatureFile(in.readAllBytes(), name));
            } else if (required) {
               throw new IOException("Template " + name + " for org " + orgId + " not found");
            }
         }
      }
      return files;
   }
}
