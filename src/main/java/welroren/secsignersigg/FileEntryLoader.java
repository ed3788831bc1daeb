/*
 * Reads workflow documents through the generic reader, either one by id or all of a portfolio.
 * When content is not wanted, it blanks the content and signed content on the loaded objects
 * before returning them. The portfolio list is returned as FileEntry, which WorkflDocument
 * implements.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import welroren.workflow.bo.WorkflDocument;

/** Loads workflow documents, with or without their (signed) content. */
public class FileEntryLoader extends ResponseReader<WorkflDocument> {

   public FileEntryLoader(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected WorkflDocument createEmptyEntity() {
      return new WorkflDocument();
   }

   /** The document with this id, or null. */
   public WorkflDocument load(Long documentId, boolean withContent, Connection conn) throws SQLException, DatabaseException {
      WorkflDocument document = selectById(documentId, conn);
      // A missing document is null in either mode; otherwise withContent false clears both content
      // fields on the object selectById returned.
      return document == null || withContent ? document : withoutContent(document);
   }

   /** The documents of a portfolio in the order they were added. */
   public List<FileEntry> loadByPortfolio(Long portfolioId, boolean withContent, Connection conn) throws SQLException {
      WorkflDocument example = new WorkflDocument();
      example.setPortfolioId(portfolioId);
      // The example's only condition is the portfolio id, and rows are sorted on
      // A.WorkflDocumentId.
      example.setOrderBy("A.WorkflDocumentId");
      List<FileEntry> entries = new ArrayList<>();
      for (WorkflDocument document : selectByExample(example, conn)) {
         entries.add(withContent ? document : withoutContent(document));
      }
      return entries;
   }

   /**
    * Changes the given object in place, so every holder of that reference loses its content too.
    */
   private static WorkflDocument withoutContent(WorkflDocument document) {
      document.setContent(null);
      document.setSignedContent(null);
      return document;
   }
}
