/*
 * Reads and edits an organization's theme: colors, styles, texts, logos and fonts. A read gathers
 * each part the user holds a permission for. An update takes a body whose colors, styles and texts
 * sections either go into the user's app session as a preview (insession true) or are written to
 * the database and the theme object, which clears that preview. Reads of colors, styles and texts
 * consult those session keys first, so a preview stays visible until it is saved or reset. Each
 * operation needs the ThemeRights right for its verb plus the section's own permission string, and
 * a missing one is a 403.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import welroren.bo.OrgConfig;
import welroren.bo.OrgThemeFont;
import welroren.bo.OrgThemeImage;
import welroren.bo.OrgThemeStyle;
import welroren.bo.OrgThemeText;

public class ThemeConfigService extends AbstractPage
{
	@Override
	protected void handleRead (final AppContext appContext, final Connection conn) throws ConflictException
	{
		// The result map is replaced by the collected theme details.
		this.result = getThemeDetails (appContext, conn);
	}

	@Override
	protected void handleUpdate (final AppContext appContext, final Connection conn) throws DatabaseException, SQLException,
		ConflictException
	{
		// The general update right is checked first; each section below also needs its own
		// permission.
		if (!hasRight (ThemeRights.UPDATE, appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to update theme configuration.", 403);
		}

		final Map params = readBody ();
		// The single insession flag decides between preview and persisting for all three sections
		// at once.
		final boolean inSession = MapUtils.getBoolean (params, "insession");

		final Map colors = MapUtils.getMap (params, "colors");
		if (colors != null)
		{
			if (inSession)
			{
				if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.updateThemeColors", appContext, conn))
				{
					throw new ConflictException ("User '"
						+ appSession.getUserName ()
						+ "' is not allowed to update the theme color configuration.", 403);
				}

				// Session colors are merged: keys in the body overwrite earlier preview colors and
				// other preview colors stay. Example: preview {a:1, b:2} plus body {b:3} gives
				// {a:1, b:3}.
				final Map appSessionColors = appSession.get ("colors");
				if (appSessionColors != null)
				{
					appSessionColors.putAll (colors);
					appSession.put ("colors", appSessionColors);
				}
				else
				{
					appSession.put ("colors", colors);
				}
			}
			else
			{
				// Once the colors are saved, the preview is dropped so later reads show the stored
				// colors.
				saveColors (colors, appContext, conn);
				appSession.remove ("colors");
			}
		}

		final Map styles = MapUtils.getNested (params, "styles");
		if (styles != null)
		{
			if (inSession)
			{
				if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.updateThemeStyles", appContext, conn))
				{
					throw new ConflictException ("User '"
						+ appSession.getUserName ()
						+ "' is not allowed to update the theme style configuration.", 403);
				}
				// Unlike colors, preview styles replace any earlier preview styles entirely.
				appSession.put ("styles", styles);
			}
			else
			{
				saveStyles (styles, appContext, conn);
				appSession.remove ("styles");
			}
		}

		final Map texts = MapUtils.getNested (params, "texts");
		if (texts != null)
		{
			if (inSession)
			{
				if (!hasPermission ("welroren.secsignid.rest.custom.v1.Text.updateThemeTexts", appContext, conn))
				{
					throw new ConflictException ("User '"
						+ appSession.getUserName ()
						+ "' is not allowed to update the theme text configuration.", 403);
				}
				// Preview texts also replace earlier ones entirely, and getTexts later returns
				// them in exactly this nested shape.
				appSession.put ("texts", texts);
			}
			else
			{
				saveTexts (texts, appContext, conn);
				appSession.remove ("texts");
			}
		}
	}

	/**
	 * Returns a map holding only the sections the user may read. Checking each permission here
	 * stops a getter, which throws 403 on a missing permission, from failing the whole read.
	 */
	private final Map<String, Object> getThemeDetails (final AppContext appContext, final Connection conn) throws ConflictException
	{
		if (!hasRight (ThemeRights.READ, appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to get details of theme configuration.", 403);
		}

		final Map<String, Object> result = new HashMap <> ();
		if (hasPermission ("welroren.secsignid.rest.custom.v1.Color.getThemeColors", appContext, conn))
		{
			result.put ("colors", getColors (appContext, conn));
		}

		if (hasPermission ("welroren.secsignid.rest.custom.v1.Color.getThemeStyles", appContext, conn))
		{
			result.put ("styles", getStyles (appContext, conn));
		}

		if (hasPermission ("welroren.secsignid.rest.custom.v1.Text.getThemeTexts", appContext, conn))
		{
			result.put ("texts", getTexts (appContext, conn));
		}

		if (hasPermission ("welroren.secsignid.rest.custom.v1.Color.getThemeLogos", appContext, conn))
		{
			result.put ("logos", getLogos (appContext, conn));
		}

		if (hasPermission ("welroren.secsignid.rest.custom.v1.Color.getThemeFonts", appContext, conn))
		{
			result.put ("fonts", getFonts (appContext, conn));
		}

		return result;
	}

	/**
	 * Upserts each color key for the current org: keys already stored are updated, new keys are
	 * inserted, and stored keys absent from the map are left as they are. A null map returns after
	 * the permission check without changing anything.
	 */
	protected void saveColors (final Map <String, String> newColors, final AppContext appContext, final Connection conn) throws DatabaseException,
		SQLException, ConflictException
	{

		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.updateThemeColors", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to update the theme color configuration.", 403);
		}

		if (newColors == null)
		{
			return;
		}

		final Long orgId = getOrgId ();
		final ThemeColorDao themeColorDao = new ThemeColorDao (appContext, getLocale ());
		// Only the key set of this indexed map is used, to choose between update and insert.
		final Map existingColors = ThemeColorDao.indexByKey (themeColorDao.loadAll (orgId, conn));

		for (final Map.Entry <String, String> entry : newColors.entrySet ())
		{
			if (existingColors.containsKey (entry.getKey ()))
			{
				themeColorDao.update (entry.getKey (), entry.getValue (), orgId, conn);
			}
			else
			{
				themeColorDao.insert (entry.getKey (), entry.getValue (), orgId, conn);
			}
		}

		// Persist changed colors in theme object
		appContext.getThemeDao (orgId).saveColors (conn);
	}

	/**
	 * Upserts each style by its key. The key only selects between update and insert; the DAO
	 * receives just the nested map stored under it.
	 */
	protected void saveStyles (final Map <String, Object> newStyles, final AppContext appContext, final Connection conn) throws DatabaseException,
		SQLException, ConflictException
	{

		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.updateThemeStyles", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to update the theme style configuration.", 403);
		}

		if (newStyles == null)
		{
			return;
		}

		final Long orgId = getOrgId ();
		final ThemeStyleDao themeStyleDao = new ThemeStyleDao (appContext, getLocale ());

		final Map <String, OrgThemeStyle> existingStyles = themeStyleDao.loadExisting (orgId, conn);

		for (final String key : newStyles.keySet ())
		{
			final Map newStyle = MapUtils.getNested (newStyles, key);
			if (existingStyles.containsKey (key))
			{
				themeStyleDao.updateStyle (newStyle, orgId, conn);
			}
			else
			{
				themeStyleDao.insertStyle (newStyle, orgId, conn);
			}
		}

		// Persist changed styles in theme object
		appContext.getThemeDao (orgId).saveStyles (conn);
	}

	/**
	 * Regroups the body by its second-level keys, validates each entry, then upserts one text per
	 * key with its per-language values and links. Example:
	 * {"en":{"serviceName":{lang:"en",value:"A"}},"de":{"serviceName":{lang:"de",value:"B"}}}
	 * groups to serviceName with two entries, which are stored as values {en:A, de:B}.
	 */
	protected void saveTexts (final Map <String, Object> newTexts, final AppContext appContext, final Connection conn) throws DatabaseException,
		SQLException, ConflictException
	{

		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Text.updateThemeTexts", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to update the theme text configuration.", 403);
		}

		if (newTexts == null)
		{
			return;
		}

		final Long orgId = getOrgId ();
		final ThemeTextDao themeTextDao = new ThemeTextDao (appContext, getLocale ());
		final LoginTextSetter loginTextSetter = new LoginTextSetter (appContext, getLocale ());
		final Map <String, OrgThemeText> existingTexts = themeTextDao.loadExisting (orgId, conn);

		// The inner keys become the keys of textsByKey and are used below as the text key; the
		// outer keys only group the input.
		final Map <String, List <Map>> textsByKey = new HashMap <> ();
		for (final String key : newTexts.keySet ())
		{
			final Map langToText = MapUtils.getNested (newTexts, key);

			for (final String lang : (Set <String>) langToText.keySet ())
			{
				textsByKey.computeIfAbsent (lang, (k) -> new ArrayList <> ()).add (MapUtils.getNested (langToText, lang));
			}
		}

		for (final Map.Entry <String, List <Map>> newTextsEntry : textsByKey.entrySet ())
		{
			for (final Map newText : newTextsEntry.getValue ())
			{
				try
				{
					// Each entry's value and link fields pass the validator first; a failure is
					// reported as a 400 prefixed with the entry's textname.
					ParameterValidator.validate (newText, "value", "link");
				}
				catch (final ValidationException e)
				{
					throw new ConflictException (newText.get ("textname") + ": " + e.getMessage (), 400, e);
				}
			}

			final String key = newTextsEntry.getKey ();
			// The lang field of each entry becomes the map key, so two entries with the same lang
			// for one text make Collectors.toMap throw IllegalStateException.
			final Map <String, String> newTextsByLang = newTextsEntry.getValue ()
				.stream ()
				.collect (Collectors.toMap ( (newText) -> MapUtils.getNested (newText, "lang"),
					(newText) -> MapUtils.getNested (newText, "value")));

			// Entries without a link are filtered out, so only the languages that supply one get a
			// link.
			final Map <String, String> newLinksByLang = newTextsEntry.getValue ()
				.stream ()
				.filter ( (newText) -> newText.get ("link") != null)
				.collect (Collectors.toMap ( (newText) -> MapUtils.getNested (newText, "lang"),
					(newText) -> MapUtils.getNested (newText, "link")));

			// The position of the first entry applies to the whole text; positions given for other
			// languages are not read.
			Integer metaPosition = null;

			if (CollectionUtils.isNotEmpty (newTextsEntry.getValue ()))
			{
				metaPosition = MapUtils.getInteger (newTextsEntry.getValue ().get (0), "position");
			}

			final Long textId;
			// Existing texts keep their text id and link id. New texts get the id returned by the
			// insert, which the login-text hooks below need.
			if (existingTexts.containsKey (key))
			{
				final OrgThemeText existingText = existingTexts.get (key);
				themeTextDao.update (key, existingText.getTextId (), newTextsByLang, existingText.getLinkId (), newLinksByLang, metaPosition, orgId, conn);

				textId = existingText.getTextId ();
			}
			else
			{
				textId = themeTextDao.insert (key, newTextsByLang, newLinksByLang, metaPosition, orgId, conn);
			}

			// Only the serviceName and userEntityName texts are also registered with the
			// LoginTextSetter; other keys are stored as theme texts only.
			if (key.equals ("serviceName"))
			{
				loginTextSetter.setServiceName (textId, orgId, conn);
			}
			else if (key.equals ("userEntityName"))
			{
				loginTextSetter.setUserEntityName (textId, orgId, conn);
			}
		}

		// Persist changed texts in theme object
		appContext.getThemeDao (orgId).saveTexts (conn);
	}

	/**
	 * Delegates the reset to the org's theme DAO after the color permission check; handleReset
	 * drops the session preview afterwards.
	 */
	protected void resetColors (final AppContext appContext, final Connection conn) throws DatabaseException, SQLException, ConflictException
	{
		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.updateThemeColors", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to reset the theme color configuration.", 403);
		}

		final OrgThemeDao themeDao = appContext.getThemeDao (getOrgId ());
		themeDao.resetColors (conn);
	}

	/**
	 * Same pattern as resetColors, guarded by the style update permission.
	 */
	protected void resetStyles (final AppContext appContext, final Connection conn) throws DatabaseException, SQLException, ConflictException
	{
		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.updateThemeStyles", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to reset the theme style configuration.", 403);
		}

		final OrgThemeDao themeDao = appContext.getThemeDao (getOrgId ());
		themeDao.resetStyles (conn);
	}

	@Override
	protected void handleReset (final AppContext appContext, final Connection conn) throws ConflictException, DatabaseException, SQLException
	{
		if (!hasRight (ThemeRights.UPDATE, appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to reset theme configuration.", 403);
		}

		// At least one param is required. "Color" and "Style" are checked independently, so one
		// call can reset both. Texts are reset by ThemeTextConfigService.
		if (!hasParams ())
		{
			throw getParamsError ();
		}

		// A request that names neither Color nor Style passes the checks and changes nothing.
		if (isParamOneOf ("Color"))
		{
			resetColors (appContext, conn);
			appSession.remove ("colors");
		}

		if (isParamOneOf ("Style"))
		{
			resetStyles (appContext, conn);
			appSession.remove ("styles");
		}
	}

	/**
	 * Fills a ColorMap with the session preview colors first and then with the stored colors;
	 * ColorMap.addColors decides how overlapping keys are resolved.
	 */
	@SuppressWarnings ("unchecked")
	protected Map <String, String> getColors (final AppContext appContext, final Connection conn) throws ConflictException
	{
		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.getThemeColors", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to get details of theme color configuration.", 403);
		}

		final ColorMap resultMap = new ColorMap ();

		// get the session based changes
		if (appSession.contains ("colors"))
		{
			resultMap.addColors ((Map <String, String>) appSession.get ("colors"));
		}

		// now get the colors that are currently set in database
		final OrgThemeDao themeDao = appContext.getThemeDao (getOrgId ());
		final Map <String, String> colors = themeDao.getColors (conn);
		resultMap.addColors (colors);

		return resultMap;
	}

	@SuppressWarnings ("unchecked")
	protected Map <String, Object> getStyles (final AppContext appContext, final Connection conn) throws ConflictException
	{
		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.getThemeStyles", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to get details of theme styles configuration.", 403);
		}

		// A stored preview is returned as is and the database is not read.
		if (appSession.contains ("styles"))
		{
			return (Map <String, Object>) appSession.get ("styles");
		}

		final OrgThemeDao themeDao = appContext.getThemeDao (getOrgId ());
		final Map <String, OrgThemeStyle> styles = themeDao.getStyles (conn);

		// Each OrgThemeStyle is turned into a plain map by ThemeStyleDao.toMap, keyed as the DAO
		// returns it.
		return styles.entrySet ().stream ().collect (Collectors.toMap (Map.Entry::getKey, (entry) -> ThemeStyleDao.toMap (entry.getValue ())));
	}

	protected Map <String, Object> getLogos (final AppContext appContext, final Connection conn) throws ConflictException
	{
		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.getThemeLogos", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to get details of theme logo configuration.", 403);
		}

		final OrgThemeDao themeDao = appContext.getThemeDao (getOrgId ());
		final List <OrgThemeImage> logos = themeDao.getLogos (conn);
		final OrgConfig config = themeDao.getConfig (conn);

		// Logos are keyed by their type, so two logos of the same type would make toMap throw
		// IllegalStateException.
		return logos.stream ().collect (Collectors.toMap ( (l) -> l.getType ().toString (), (l) -> LogoDetailsMapper.toDetails (l, config)));
	}

	protected Map <String, Object> getFonts (final AppContext appContext, final Connection conn) throws ConflictException
	{
		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Color.getThemeFonts", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to get details of theme fonts configuration.", 403);
		}

		final OrgThemeDao themeDao = appContext.getThemeDao (getOrgId ());
		final List <OrgThemeFont> fonts = themeDao.getFonts (conn);

		// Fonts are keyed by type in the same way as logos.
		return fonts.stream ().collect (Collectors.toMap ( (f) -> f.getType ().toString (), FontDetailsMapper::toDetails));
	}

	/**
	 * Turns the stored texts into a map from language to a map from text name to that language's
	 * text details. Example: a text serviceName with en and de gives {en:{serviceName:…},
	 * de:{serviceName:…}}.
	 */
	@SuppressWarnings ("unchecked")
	protected Map <String, Object> getTexts (final AppContext appContext, final Connection conn) throws ConflictException
	{
		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Text.getThemeTexts", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to get details of theme text configuration.", 403);
		}

		if (appSession.contains ("texts"))
		{
			return (Map <String, Object>) appSession.get ("texts");
		}

		final OrgThemeDao themeDao = appContext.getThemeDao (getOrgId ());
		final Map <String, OrgThemeText> texts = themeDao.getTexts (conn);

		final Map <String, Object> textsByLang = new HashMap <> ();

		for (final OrgThemeText text : texts.values ())
		{
			final Collection <String> languages = ThemeTextDao.getLanguages (text);

			for (final String l : languages)
			{
				final Map langTexts = (Map) textsByLang.computeIfAbsent (l, (old) -> new HashMap <> ());
				final Map textForLang = ThemeTextDao.getTextForLanguage (text, l);

				langTexts.put (text.getName (), textForLang);
			}
		}

		return textsByLang;
	}

	@Override
	protected Set <Integer> getPermissionIds ()
	{
		return permissionIds;
	}

	@Override
	public StringBuilder getPreviewHtml ()
	{
		// The preview uses the logo and font pattern page.
		return loadPattern ("pattern/pattern_custom_logo_font.html");
	}
}
