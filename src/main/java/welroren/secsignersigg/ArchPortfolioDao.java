package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import welroren.archive.bo.ArchPortfolio;

/** Reads and writes the archived portfolios (ArchPortfolio). */
public class ArchPortfolioDao extends ResponseReader<ArchPortfolio> {

   public ArchPortfolioDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected ArchPortfolio createEmptyEntity() {
      return new ArchPortfolio();
   }

   /** Inserts the portfolio; with setCreated its creation date is now unless it has one. */
   public void insert(ArchPortfolio portfolio, Connection conn, boolean setCreated) throws DaoException, SQLException {
      if (setCreated && portfolio.getDateCreated() == null) {
         portfolio.setDateCreated(new java.util.Date());
      }
      insert(portfolio, conn);
   }

   /** Writes the portfolio's attributes (and its null fields) to its row. */
   public void update(ArchPortfolio portfolio, Connection conn) throws DaoException, DatabaseException, SQLException {
      ArchPortfolio condition = new ArchPortfolio();
      condition.setId(portfolio.getId());
      if (update(portfolio, condition, conn) != 1) {
         throw new DatabaseException("ArchPortfolio with ID " + portfolio.getId() + " not found", 404, null);
      }
   }

   public ArchPortfolio load(Long id, Connection conn) throws SQLException, DatabaseException {
      return selectById(id, conn);
   }

   /** The portfolio, its row locked until the transaction ends. */
   public ArchPortfolio loadForUpdate(Long id, Connection conn) throws SQLException, DatabaseException {
      try (var ps = conn.prepareStatement("SELECT ArchPortfolioId FROM ArchPortfolio WHERE ArchPortfolioId = ? FOR UPDATE")) {
         ps.setObject(1, id);
         ps.executeQuery().close();
      }
      return selectById(id, conn);
   }

   public List<ArchPortfolio> listByUserIdId(Long userIdId, Connection conn) throws SQLException {
      ArchPortfolio example = new ArchPortfolio();
      example.setUserId(userIdId);
      example.setOrderBy("A.DateCreated DESC");
      return selectByExample(example, conn);
   }

   /** The user's portfolios that were never fetched (fetch count 0 or none). */
   public List<ArchPortfolio> listUnfetched(Long userIdId, Connection conn) throws SQLException {
      List<ArchPortfolio> unfetched = new ArrayList<>();
      for (ArchPortfolio portfolio : listByUserIdId(userIdId, conn)) {
         if (portfolio.getFetchCount() == null || portfolio.getFetchCount() == 0) {
            unfetched.add(portfolio);
         }
      }
      return unfetched;
   }
}
