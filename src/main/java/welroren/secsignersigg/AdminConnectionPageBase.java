/*
 * Builds the admin page for a caller without a session: the admin template gets its meta tags,
 * external footer and theme links, and the sign-in form goes where the dashboard would.
 */
package welroren.secsignersigg;

import java.sql.Connection;

/** The admin page a caller without a session sees: the admin template with the sign-in form. */
public class AdminConnectionPageBase extends AdminPageBase {

   public AdminConnectionPageBase(BaseBrokerRequestHandler handler, Connection connection) {
      // No error is passed, so render() fills %error% with an empty string.
      super(handler, null, connection);
   }

   @Override
   protected StringBuilder buildContent() {
      StringBuilder html = createBuilder(template);
      replacePlaceholder(loadTemplate("template_metatags_admin.html"), html, "%template_metatags_admin%");
      replacePlaceholder(loadTemplate("template_footer_admin_external.html"), html, "%template_footer_admin_external%");
      replacePlaceholder(loadTemplate("template_admin_connect.html"), html, "%dashboard_template%");
      replacePlaceholder(new StringBuilder(JsonMapper.toJsonString(themeHelper.getThemeLinks(getTheme(), language))), html, "%themelinks%");
      return html;
   }
}
