package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.archive.bo.ArchDocument;

/** Reads and writes the documents of archived portfolios (ArchDocument). */
public class ArchDocumentDao extends ResponseReader<ArchDocument> {

   public ArchDocumentDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected ArchDocument createEmptyEntity() {
      return new ArchDocument();
   }

   /**
    * The portfolio's documents in their order; without content the document bytes are left out,
    * without signatures the signature list and the verification report.
    */
   public List<ArchDocument> listByPortfolio(Long archPortfolioId, boolean withContent, boolean withSignatures,
         Connection conn) throws SQLException {
      ArchDocument example = new ArchDocument();
      example.setPortfolioId(archPortfolioId);
      example.setOrderBy("A.ArchDocumentId");
      List<ArchDocument> documents = selectByExample(example, conn);
      for (ArchDocument document : documents) {
         if (!withContent) {
            document.setDocument(null);
         }
         if (!withSignatures) {
            document.setSignatures(null);
            document.setValidationRepDoc(null);
         }
      }
      return documents;
   }

   /** Sets the document's download count. */
   public void updateFetchCount(ArchDocument document, Long count, Connection conn) throws DaoException {
      ArchDocument values = new ArchDocument();
      values.setDownloadCount(count);
      ArchDocument condition = new ArchDocument();
      condition.setId(document.getId());
      try {
         update(values, condition, conn);
      } catch (SQLException e) {
         throw new DaoException("Cannot update the download count of ArchDocument " + document.getId(), e);
      }
   }
}
