/*
 * Answers onboarding requests for an external user id. A write with the single path parameter
 * Start opens a temporary app-password session, and a read with Status reports whether that
 * onboarding is still pending or has finished. Both paths check the path parameter first, then a
 * named permission, then the query values, and they write their answer into the inherited result
 * map. The start step refuses an e-mail or user id already bound to an ID, ends older sessions for
 * the same name, and returns the code and QR image. The status step looks up the ID for the user
 * id and, if one exists, matches the optional device id against its devices.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import welroren.mobile.bo.MobileDevice;
import welroren.mobile.bo.SecSignID;

public class OnboardingRestHandler extends AbstractPage implements SessionAware
{
	@Override
	protected Set <Integer> getPermissionIds ()
	{
		return onboardingPermissionIds;
	}

	@Override
	protected void handleRead (final AppContext appContext, final Connection conn) throws ConflictException
	{
		// Exactly one path parameter is accepted and it is compared case-insensitively, so Status
		// and status are both served; any other shape is a 400.
		if (!hasParams () || getParamCount () != 1)
		{
			throw new ConflictException ("Parameters unknown", 400);
		}

		if (!getParam (0).equalsIgnoreCase ("Status"))
		{
			throw new ConflictException ("Parameters unknown", 400);
		}

		if (!hasPermission ("welroren.secsignid.rest.hpp.v1.Onboarding.status", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to call REST request /rest/hpp/v1/" + getPath (),
				401);
		}

		// userId is required; deviceId is optional and only narrows the check once an ID exists.
		final String extGuid = getParamValue ("userId");
		final String deviceIdBase64 = getParamValue ("deviceId");
		if (extGuid == null || extGuid.isEmpty ())
		{
			throw new ConflictException ("Parameter userId not set", 400);
		}

		Logger.info ("Getting SecSign ID for extGUID " + extGuid);

		SecSignID secSignID = null;
		final SecSignIdDao secSignIdDao = new SecSignIdDao (appContext, getLocale ());
		try
		{
			// The outcome picks the branch below: no match leads to the pending-session check,
			// exactly one match leads to the device check, and more than one is reported as a 500.
			final SecSignID[] secSignIDs = secSignIdDao.findByExtGuid (extGuid, getUserType (), conn);
			if (secSignIDs != null && secSignIDs.length > 0)
			{
				if (secSignIDs.length > 1)
				{
					Logger.error ("Found multiple existing SecSign IDs '" + Arrays.toString (secSignIDs) + "' for GUID '" + extGuid + "'.");
					throw new ConflictException ("Found multiple existing SecSign IDs '"
						+ Arrays.toString (secSignIDs)
						+ "' for GUID '"
						+ extGuid
						+ "'.", 500);
				}
				else
				{
					Logger.info ("Found existing SecSign ID '" + secSignIDs[0].getSecSignId () + "' for extGUID '" + extGuid + "'.");
					secSignID = secSignIDs[0];
				}
			}
			else
			{
				Logger.info ("Didn't found existing SecSign ID for extGUID '" + extGuid + "'.");
			}
		}
		catch (Exception ex)
		{
			Logger.error ("Could not look up the existing SecSign ID for extGUID '" + extGuid + "'.");
			throw new ConflictException ("Could not look up the existing SecSign ID for extGUID '" + extGuid + "'.", 500, ex);
		}

		Logger.info ("Checking onboarding status for extGUID " + extGuid + " and deviceId " + deviceIdBase64);

		// Without an ID, the only positive answer is a temporary-password session whose stored
		// extGuid equals userId; sessions of other types or for other users are skipped, and the
		// request ends as 404.
		if (secSignID == null)
		{
			Logger.info ("SecSign ID not created yet. Will check if there is any pending onboarding session");
			// session type 12: temporary app password onboarding
			final List <OnboardingSession> sessions = appContext.getSessionHandler ().findSessions (12, getUserType ());
			if (CollectionUtils.isEmpty (sessions))
			{
				throw new ConflictException ("No SecSign ID and no onboarding session found.", 404);
			}

			for (final OnboardingSession s : sessions)
			{
				if (s instanceof TempPasswordSession && extGuid.equals (((TempPasswordSession) s).getExtGuid ()))
				{
					Logger.info ("Found a temp password app onboarding session for SecSign ID username " + s.getUserName () + " and extGUID " + extGuid);
					// The deviceId is echoed back unchanged, or as an empty string when none was
					// given.
					result.put ("status", "pending");
					result.put ("userId", extGuid);
					result.put ("deviceId", deviceIdBase64 != null ? deviceIdBase64 : "");
					return;
				}
			}

			throw new ConflictException ("No SecSign ID and no onboarding session found.", 404);
		}
		else
		{
			Logger.info ("Found a SecSign ID. Will check if deviceId matches.");
			final MobileDevice[] mobileDevices;
			try
			{
				// A null device array is a 500. An empty array ends as 404 when a deviceId is
				// given and as success when none is.
				mobileDevices = getDeviceService ().getDevices (secSignID, null, conn);
				if (mobileDevices != null)
				{
					if (deviceIdBase64 != null && !deviceIdBase64.isEmpty ())
					{
						for (final MobileDevice device : mobileDevices)
						{
							// Each stored device id is turned into bytes with the platform default
							// charset, Base64-encoded and normalized, then compared with the given
							// value using exact, case-sensitive equality.
							final String base64DeviceId = Base64Codec.normalize (Base64Codec.encodeBytes (device.getDeviceId ().getBytes ()));
							if (base64DeviceId.equals (deviceIdBase64))
							{
								Logger.info ("Found a SecSign ID " + secSignID.getSecSignId () + " with deviceId " + deviceIdBase64);
								result.put ("status", "success");
								result.put ("userId", extGuid);
								result.put ("deviceId", deviceIdBase64);
								return;
							}
							else
							{
								Logger.info ("Mobile Device with index " + device.getIndex () + " has deviceId " + base64DeviceId);
							}
						}

						Logger.error ("No MobileDevices with deviceId " + deviceIdBase64 + " found for SecSign ID " + secSignID.getSecSignId ());
						final String errorMessage = "No MobileDevices with deviceId " + deviceIdBase64 + " found for SecSign ID " + secSignID.getSecSignId ();
						throw new ConflictException (errorMessage, 404);
					}
					else
					{
						Logger.info ("Found a SecSign ID " + secSignID.getSecSignId () + " but no deviceId is given");
						result.put ("status", "success");
						result.put ("userId", extGuid);
						result.put ("deviceId", "");
						return;
					}
				}
				else
				{
					Logger.error ("No MobileDevices for SecSign ID " + secSignID.getSecSignId ());
					throw new ConflictException ("No MobileDevices for SecSign ID " + secSignID.getSecSignId (), 500);
				}
			}
			catch (ConflictException ex)
			{
				// Rethrown unchanged so the 404 and 500 raised above keep their own message and
				// status instead of being wrapped by the generic handler below.
				throw ex;
			}
			catch (Exception ex)
			{
				Logger.error ("Can't get MobileDevices for SecSign ID " + secSignID.getSecSignId ());
				throw new ConflictException ("Can't get mobile devices", 500, ex);
			}
		}
	}

	@Override
	protected void handleUpdate (final AppContext appContext, final Connection conn) throws ConflictException
	{
		if (!hasParams () || getParamCount () != 1)
		{
			throw new ConflictException ("Parameters unknown", 400);
		}

		if (!getParam (0).equalsIgnoreCase ("Start"))
		{
			throw new ConflictException ("Parameters unknown", 400);
		}

		if (!hasPermission ("welroren.secsignid.rest.hpp.v1.Onboarding.start", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to call REST request /rest/hpp/v1/" + getPath (),
				401);
		}

		// All three query values are required; the error message prints each one, so a missing
		// value shows as null and an empty one as nothing.
		final String email = getParamValue ("email");
		final String extGuid = getParamValue ("userId");
		final String callbackUrl = getParamValue ("callbackUrl");

		if (email == null || email.isEmpty () || extGuid == null || extGuid.isEmpty () || callbackUrl == null || callbackUrl.isEmpty ())
		{
			throw new ConflictException ("Parameter email, userId or callbackUrl not set. email=" + email + " userId=" + extGuid
				+ " callbackUrl="
				+ callbackUrl, 400);
		}

		// The e-mail becomes the new ID's user name after the characters that sanitizeSecSignId
		// does not accept are dropped.
		final String usernameWithAcceptedChars = sanitizeSecSignId (email);

		// The existence check uses the lowercased sanitized name; a hit is refused with 409.
		final SecSignID existingSecSignID = findUser (usernameWithAcceptedChars.toLowerCase (), false, appContext, conn);
		if (existingSecSignID != null)
		{
			throw new ConflictException ("Email " + usernameWithAcceptedChars + " is already registered", 409);
		}

		final SecSignIdDao secSignIdDao = new SecSignIdDao (appContext, getLocale ());

		try
		{
			// A user id may start onboarding only while no ID is linked to it. The
			// ConflictException raised here is rethrown as is, and other lookup failures become a
			// 500.
			final SecSignID[] secSignIDs = secSignIdDao.findByExtGuid (extGuid, getUserType (), conn);
			if (secSignIDs != null && secSignIDs.length > 0)
			{
				Logger.error ("Found existing SecSign ID '" + secSignIDs[0].getSecSignId () + "' for extGUID '" + extGuid + "'.");
				throw new ConflictException ("UserId " + extGuid + " is already registered for the SecSign ID " + secSignIDs[0].getSecSignId (), 409);
			}
		}
		catch (ConflictException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			Logger.error ("Could not look up the existing SecSign ID for extGUID '" + extGuid + "'.");
			throw new ConflictException ("Could not look up the existing SecSign ID for extGUID '" + extGuid + "'.", 500, ex);
		}

		// Earlier temporary-password sessions for the same sanitized name are ended, so a repeated
		// start replaces the previous onboarding instead of running beside it.
		final List <TempPasswordSession> tempPasswordSessions = appContext.getSessionHandler ()
			.findSessionsForUser (usernameWithAcceptedChars, 12, getUserType (), TempPasswordSession.class);

		if (tempPasswordSessions != null)
		{
			for (TempPasswordSession oldSession : tempPasswordSessions)
			{
				Logger.warn ("Found a temp password app onboarding session for username " + usernameWithAcceptedChars
					+ " extGUID "
					+ oldSession.getExtGuid ()
					+ " and callbackUrl "
					+ oldSession.getCallbackUrl ()
					+ " created at "
					+ new Date (oldSession.getCreatedAt ())
					+ " with sessionId "
					+ oldSession.getSessionId ()
					+ " and status "
					+ oldSession.getStatus ()
					+ ". Will end it to create a new session.");
				oldSession.end ();
			}
		}

		TempPasswordSession tempPwSession;

		Logger.info ("Creating a new session with an temporary app password for userName " + usernameWithAcceptedChars + " extGUID " + extGuid
			+ " and callbackUrl "
			+ callbackUrl);
		try
		{
			// The new session is created as session type 12 and cast to TempPasswordSession. The
			// callbackUrl and extGuid stored on it are what the Status read later matches by
			// userId.
			tempPwSession = (TempPasswordSession) createSession (null, usernameWithAcceptedChars, 12, false);
			tempPwSession.setCallbackUrl (callbackUrl);
			tempPwSession.setExtGuid (extGuid);

			result.put ("safeAppCode", tempPwSession.getSafeAppCode ());
			// The QR code is returned as a PNG data URL that can be used directly as an image
			// source.
			result.put ("qrCode", "data:image/png;base64," + tempPwSession.getQrCodeBase64 ());
			result.put ("userId", extGuid);
		}
		catch (ConflictException ex)
		{
			throw new ConflictException ("Can't create server session", 500, ex);
		}
	}

	@Override
	protected void handleReset (final AppContext appContext, final Connection conn) throws ConflictException
	{
		throw unsupported ();
	}

	public static String sanitizeSecSignId (final String secSignId)
	{
		if (secSignId == null) return null;
		final String acceptedChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_.@";

		final StringBuilder sb = new StringBuilder (secSignId.length ());
		boolean changed = false;
		for (int i = 0; i < secSignId.length (); i++)
		{
			if (secSignId.charAt (i) == 'ß')
			{
				sb.append ("ss");
				changed = true;
				continue;
			}
			if (acceptedChars.indexOf (secSignId.charAt (i)) != -1)
			{
				sb.append (secSignId.charAt (i));
			}
			else
			{
				changed = true;
			}
		}

		if (changed)
		{
			Logger.info ("Removed not allowed chars in SecSignID '" + secSignId + "'. New ID is '" + sb + "'.");
		}

		return sb.toString ();
	}

}
