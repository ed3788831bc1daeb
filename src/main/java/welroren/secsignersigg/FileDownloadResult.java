package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file a page answers with (its result's "download" entry): the dispatcher streams the content
 * as an attachment of the given name and closes the stream.
 */
public class FileDownloadResult {

   private final InputStream content;
   private final long length;
   private final String contentType;
   private final String fileName;

   /** @param contentType the MIME type; null for application/octet-stream */
   public FileDownloadResult(InputStream content, long length, String contentType, String fileName) {
      this.content = content;
      this.length = length;
      this.contentType = contentType;
      this.fileName = fileName;
   }

   /** Sends the file as the answer. */
   void send(HttpResponseWrapper response) throws IOException {
      try (InputStream in = content) {
         response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName.replace("\"", "") + "\"");
         response.sendStream(200, contentType != null ? contentType : "application/octet-stream", in, length);
      }
   }
}
