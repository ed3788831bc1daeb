package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import welroren.mobile.bo.LoginType;

/**
 * Read-only page listing login types in dataMap, keyed by the entity id as a string.
 */
public class LoginTypePage extends AbstractPage {

    /**
     * validate access id
     * @return accessIds
     */
    @Override
    protected Set<Integer> getAccessIds() {
        return commonAccessIds;
    }

    /**
     * load login types
     * @param appContext the application context
     * @param connection the connection
     * @throws SQLException thrown exception
     */
    @Override
    protected void loadData(AppContext appContext, Connection connection)
        throws SQLException {
        // Load entity data
        List<LoginType> loginTypeDtoList
                = new LoginTypeDao(appContext, getDbContext())
                .findAll(connection);

        // Transfer entity data
        for (LoginType entry : loginTypeDtoList) {
            // Entries without an id are skipped with a warning, because the id is both the map key
            // and the input to the description lookup.
            if( entry == null || entry.getEntityId() == null ) {
                Logger.warn("The loginType (" + entry + ") is null or does not have an ID!");
                continue;
            }

            Map<String, Object> loginTypeDataMap = new HashMap<>();
            loginTypeDataMap.put("logintypeid", entry.getEntityId());
            // The description comes from a static lookup on the id narrowed to int, not from the
            // loaded entity.
            loginTypeDataMap.put("description", 
                    LoginType.getDescription(entry.getEntityId().intValue()));

            // Create and add field
            dataMap.put(entry.getEntityId().toString(), loginTypeDataMap);
        }
    }

    /**
     * not implemented
     * @param appContext the application context
     * @param connection the connection
     * @throws ConflictException thrown exception
     */
    @Override
    protected void update(AppContext appContext, Connection connection)
            throws ConflictException {
        throw notSupported();
    }

    /**
     * not implemented
     * @param appContext the application context
     * @param connection the connection
     * @throws ConflictException thrown exception
     */
    @Override
    protected void delete(AppContext appContext, Connection connection)
            throws ConflictException {
        throw notSupported();
    }
}
