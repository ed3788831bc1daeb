/*
 * Builds an in-memory ZIP of an archived portfolio's documents, and filters the document ids of a
 * workflow portfolio. createDownload reads the documents through ArchDocumentDao, optionally
 * cleans each name, makes it unique against a set shared across the loop, and writes each document
 * as one ZIP entry; the finished bytes become a SignatureFile. getDocumentIds loads the
 * portfolio's file entries and keeps the ids that were requested.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import welroren.archive.bo.ArchDocument;
import welroren.archive.bo.ArchPortfolio;
import welroren.workflow.bo.WorkflPortfolio;

/** Packs the documents of an archived portfolio into one ZIP file. */
public final class PortfolioDownloader {

   private PortfolioDownloader() {
   }

   /**
    * The ZIP "portfolio_&lt;id&gt;.zip" of the portfolio's documents; with replaceUnsafeChars the
    * characters that are unsafe in file names become "_". Equal names get a number.
    */
   public static SignatureFile createDownload(ArchPortfolio portfolio, boolean replaceUnsafeChars, AppContext ctx,
         Connection conn) throws ConflictException, SQLException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      Set<String> names = new HashSet<>();
      try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
         for (ArchDocument document : new ArchDocumentDao(ctx, new ReaderOptions()).listByPortfolio(portfolio.getId(), true, false, conn)) {
            String name = document.getDocumentName();
            if (replaceUnsafeChars) {
               // Replaces backslash, slash, colon, asterisk, question mark, double quote, angle
               // brackets, pipe and control characters, so "a/b:c.pdf" becomes "a_b_c.pdf".
               name = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
            }
            String unique = name;
            // names.add returns false for a name already taken, and the number goes before the
            // last dot: a second "x.pdf" becomes "x_2.pdf", a third "x_3.pdf". A name whose only
            // dot comes first, like ".env", gets "_2" appended. The comparison is case-sensitive.
            for (int i = 2; !names.add(unique); i++) {
               int dot = name.lastIndexOf('.');
               unique = dot > 0 ? name.substring(0, dot) + "_" + i + name.substring(dot) : name + "_" + i;
            }
            zip.putNextEntry(new ZipEntry(unique));
            zip.write(document.getDocument());
            zip.closeEntry();
         }
      } catch (IOException e) {
         // An IOException from the ZIP stream surfaces as a ConflictException carrying 500.
         throw new ConflictException("Cannot pack archive portfolio " + portfolio.getId(), 500, e);
      }
      // The bytes are read only after try-with-resources has closed the ZIP stream, since closing
      // writes the archive's central directory.
      SignatureFile file = new SignatureFile(bytes.toByteArray(), "portfolio_" + portfolio.getId() + ".zip");
      file.setContentType("application/zip");
      return file;
   }

   /** The requested ids (null: all) that are documents of the portfolio, in the portfolio's order. */
   public static List<Long> getDocumentIds(WorkflPortfolio pf, Long stepId, List<Long> documentIds, boolean isRead,
         boolean withContent, SessionContext session, AppContext ctx, Connection conn) throws SQLException {
      // The loader's order is kept; a null documentIds keeps every id, and an empty list keeps
      // none.
      return new FileEntryLoader(ctx, new ReaderOptions()).loadByPortfolio(pf.getId(), withContent, conn).stream()
            .map(FileEntry::getId).filter(id -> documentIds == null || documentIds.contains(id)).toList();
   }
}
