package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.MobileDevice;
import welroren.mobile.bo.SecSignID;

/** The mobile devices of the SecSign IDs. */
public class DeviceService {

   private final AppContext appContext;

   public DeviceService(AppContext appContext) {
      this.appContext = appContext;
   }

   /** The SecSign ID's devices (of the device type, when given). */
   public MobileDevice[] getDevices(SecSignID secSignId, Integer deviceType, Connection conn) throws SQLException {
      MobileDevice example = new MobileDevice();
      example.setSecSignIdId(secSignId.getId());
      example.setAttribute("deviceType", deviceType);
      return EntityAssigner.readerFor(appContext, MobileDevice.class).selectByExample(example, conn).toArray(new MobileDevice[0]);
   }
}
