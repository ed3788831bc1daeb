/*
 * Narrows the theme service to texts alone: a read returns the texts by language, an update stores
 * the whole body as texts, and a reset removes either every stored text or one language from a
 * chosen group of texts. It reuses the parent's text getter and saver, including their permission
 * checks, and previews its texts inside the custom preview page.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import welroren.bo.OrgThemeText;

public class ThemeTextConfigService extends ThemeConfigService
{
	@Override
	protected void handleRead (final AppContext appContext, final Connection conn) throws ConflictException
	{
		// Adds the texts to the existing result map instead of replacing it.
		this.result.putAll (getTexts (appContext, conn));
	}

	@Override
	protected void handleUpdate (final AppContext appContext, final Connection conn) throws DatabaseException, SQLException,
		ConflictException
	{
		final Map params = readBody ();
		// The body is the texts map itself, with no colors, styles or texts wrapper, and insession
		// is not consulted here.
		saveTexts (params, appContext, conn);
	}

	@Override
	protected void handleReset (final AppContext appContext, final Connection conn) throws ConflictException, DatabaseException, SQLException
	{
		if (!hasRight (ThemeRights.UPDATE, appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to reset theme configuration.", 403);
		}

		if (!hasPermission ("welroren.secsignid.rest.custom.v1.Text.updateThemeTexts", appContext, conn))
		{
			throw new ConflictException ("User '" + appSession.getUserName () + "' is not allowed to reset the theme text configuration.", 403);
		}

		// With two path parameters, the first selects which texts are affected and the second is
		// the language removed. Example: meta, de removes de from every text whose key starts with
		// meta; any other first value, such as title, removes de from every text whose key does
		// not start with meta or link.
		if (getParamCount () == 2)
		{
			final String textType = getParam (0);
			final String lang = getParam (1);

			// meta and link texts are only reset when they are requested explicitly
			boolean resetMetaOrLink = false;
			if ("meta".equals (textType) || "link".equals (textType))
			{
				resetMetaOrLink = true;
			}

			final ThemeTextRemover remover = new ThemeTextRemover (appContext, getLocale ());
			final OrgThemeDao oThemeDao = appContext.getThemeDao (getOrgId ());
			final Map <String, OrgThemeText> texts = oThemeDao.getTexts (conn);

			for (final Map.Entry<String, OrgThemeText> entry : texts.entrySet ())
			{
				if (resetMetaOrLink)
				{
					if (entry.getKey ().startsWith (textType))
					{
						deleteTextLanguage (entry.getValue (), lang, remover, conn);
					}
				}
				else
				{
					if (entry.getKey ().startsWith ("meta") || entry.getKey ().startsWith ("link"))
					{
						continue;
					}

					deleteTextLanguage (entry.getValue (), lang, remover, conn);
				}
			}

			// Persists the removals into the theme object, as the parent does after its saves.
			oThemeDao.saveTexts (conn);

		}
		else if (getParamCount () == 0)
		{
			// Without parameters, all texts are reset through the theme DAO.
			final OrgThemeDao themeDao = appContext.getThemeDao (getOrgId ());
			themeDao.resetTexts (conn);
		}
		else
		{
			throw getParamsError ();
		}
	}

	/**
	 * Removes the language from the text's value id and, if it is set, from its link id; only the
	 * count for the value removal is logged.
	 */
	private final void deleteTextLanguage (final OrgThemeText text, final String lang, final ThemeTextRemover remover, final Connection conn)
		throws DatabaseException, SQLException
	{
		if (text.getTextId () != null)
		{
			final long deleted = remover.removeLanguage (text.getTextId (), lang, conn);
			Logger.info ("Deleted " + deleted + " entries for language " + lang + "' for org theme text '" + text.getName () + "'");
		}

		if (text.getLinkId () != null)
		{
			remover.removeLanguage (text.getLinkId (), lang, conn);
		}
	}

	@Override
	public StringBuilder getPreviewHtml ()
	{
		return loadPattern ("pattern/pattern_custom_preview.html").append (loadPattern ("pattern/pattern_custom_texts.html"));
	}
}
