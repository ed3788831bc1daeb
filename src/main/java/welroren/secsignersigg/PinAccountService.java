package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.pintan.bo.Pin;
import welroren.pintan.bo.ReqChangePin;
import welroren.pintan.bo.ReqCreateAccount;
import welroren.pintan.bo.ResCreateAccount;
import welroren.user.bo.UserId;

/**
 * The PIN accounts of the organisations. Each account has a user of its own (a UserId row, with
 * status active when created); its PIN is stored hashed.
 */
public class PinAccountService {

   private final PinDao pinDao;
   private final UserDao userDao;
   private final UserStatusDao statusDao;

   public PinAccountService(AppContext appContext, ReaderOptions options) {
      this.pinDao = new PinDao(appContext, options);
      this.userDao = new UserDao(appContext, options);
      this.statusDao = new UserStatusDao(appContext, options);
   }

   public List<Pin> select(Pin example, Connection conn) throws SQLException {
      return pinDao.selectByExample(example, conn);
   }

   public long count(Pin example, Connection conn) throws SQLException {
      return pinDao.countByExample(example, conn);
   }

   /** The organisation's account with the id; none answers DatabaseException 404. */
   public Pin getPin(Long id, Long orgId, Connection conn) throws SQLException, DatabaseException {
      Pin example = new Pin();
      example.setId(id);
      example.setOrgId(orgId);
      return ResponseReader.extractSingle(pinDao.selectByExample(example, conn), "PIN account", String.valueOf(id), true);
   }

   public long delete(Pin example, Connection conn) throws SQLException, DatabaseException {
      return pinDao.deleteByExample(example, conn);
   }

   /** The account and its user, or null when there is no account with the id. */
   public CachedImage<Pin, UserId> getPinAndUserId(Long id, Connection conn) throws SQLException, DatabaseException {
      Pin pin = pinDao.selectById(id, conn);
      if (pin == null) {
         return null;
      }
      return CachedImage.of(pin, userDao.selectById(pin.getUserIdId(), conn));
   }

   /**
    * Creates an account of the organisation on behalf of the creator; an account needs a name
    * and a PIN, and its name must be new in the organisation.
    */
   public ResCreateAccount createAccount(Connection conn, UserId creator, Long orgId, ReqCreateAccount request)
         throws SQLException, DaoException {
      if (StringUtils.isEmpty(request.getAccount()) || StringUtils.isEmpty(request.getPIN())) {
         return new ResCreateAccount(null, "An account name and a PIN are required");
      }
      Pin existing = new Pin();
      existing.setOrgId(orgId);
      existing.setExtAccountName(request.getAccount());
      if (pinDao.countByExample(existing, conn) > 0) {
         return new ResCreateAccount(null, "The account " + request.getAccount() + " exists in " + request.getOrgShortName());
      }
      UserId user = new UserId();
      user.setAttribute("orgId", orgId);
      userDao.insert(user, conn);
      statusDao.setStatus(user.getId(), 1, "Created by user " + creator.getId(), conn);
      Pin pin = new Pin();
      pin.setOrgId(orgId);
      pin.setExtAccountName(request.getAccount());
      pin.setPassword(SessionContext.hashPassword(request.getPIN()));
      pin.setAttribute("userIdId", user.getId());
      pinDao.insert(pin, conn);
      return new ResCreateAccount(pin, null);
   }

   /** Sets a new PIN for the user's account; a change that must check the old PIN is refused, as none is given. */
   public void changePin(Connection conn, UserId user, ReqChangePin request, boolean checkOld) throws SQLException, DaoException {
      if (checkOld) {
         throw new DaoException("The old PIN of user " + user.getId() + " is needed to change it");
      }
      Pin values = new Pin();
      values.setPassword(SessionContext.hashPassword(request.getNewPIN()));
      Pin condition = new Pin();
      condition.setAttribute("userIdId", user.getId());
      if (pinDao.update(values, condition, conn) != 1) {
         throw new DaoException("No PIN account of user " + user.getId());
      }
   }
}
