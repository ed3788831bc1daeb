/*
 * Builds the admin page HTML from the base template. It fills the placeholders for the admin
 * metatags, the external admin footer and the dashboard template, then inserts a JSON list of
 * theme links for the current theme and language.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Collections;

/**
 * This class handles the admin pages
 *
 */
public class AdminTemplatePage extends AdminPageBase {
    public AdminTemplatePage(BaseBrokerRequestHandler handler, Throwable error, Connection conn) {
        super(handler, error, conn);
    }

    /* (non-Javadoc)
     * @see welroren.secsignersigg.AdminPageBase#buildContent()
     */
    @Override
    protected StringBuilder buildContent() {
        // Every later step fills one placeholder in this builder, and the builder is returned as
        // the page content.
        StringBuilder html = createBuilder(template);

        // Both metatag templates are loaded together and fill the single admin metatags
        // placeholder.
        replacePlaceholder(loadTemplates(new String[] { "template_metatags_admin_token.html", "template_metatags_admin.html" }), html,
                "%template_metatags_admin%");

        replacePlaceholder(loadTemplate("template_footer_admin_external.html"), html, "%template_footer_admin_external%");

        replacePlaceholder(getDashboardTemplate(), html, "%dashboard_template%");

        StringUtils.replaceAll(html, Collections.singletonMap("%themelinks%",
                JsonMapper.toJsonString(themeHelper.getThemeLinks(getTheme(), language))), false);

        return html;
    }

}
