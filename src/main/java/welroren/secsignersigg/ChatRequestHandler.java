/*
 * Declares a one-method contract for handling a user's chat text within a session; it returns
 * nothing, so callers see failure through the declared checked exceptions.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.text.ParseException;

import org.jetbrains.annotations.Nullable;

public interface ChatRequestHandler
{
   /**
    * Only the last three arguments are marked nullable, so implementations must cope with their
    * absence.
    */
   void handleRequest(Long userId, String userText, Long sessionId, Boolean isWidgetRequest,
                                     @Nullable ChatSessionContext sessionContext,
                                     @Nullable ClientInfo clientInfo,
                                     @Nullable InetAddress clientIp)
         throws DatabaseException, SQLException, ConflictException, ChatRequestException,
                ChatFailedException, IOException, ParseException, ChatLimitException;
}
