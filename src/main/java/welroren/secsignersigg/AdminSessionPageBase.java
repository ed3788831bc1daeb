/*
 * Builds the admin page of a signed-in caller: the admin template with its meta tags, external
 * footer and theme links, and the session template at %dashboard_template%.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;

/** The admin page of a caller's session: the admin template with the session's user and start. */
public class AdminSessionPageBase extends AdminPageBase {

   public AdminSessionPageBase(BaseBrokerRequestHandler handler, Connection connection) {
      super(handler, null, connection);
   }

   @Override
   protected StringBuilder buildContent() {
      StringBuilder html = createBuilder(template);
      replacePlaceholder(loadTemplate("template_metatags_admin.html"), html, "%template_metatags_admin%");
      replacePlaceholder(loadTemplate("template_footer_admin_external.html"), html, "%template_footer_admin_external%");
      replacePlaceholder(loadTemplate("template_admin_session.html"), html, "%dashboard_template%");
      replacePlaceholder(new StringBuilder(JsonMapper.toJsonString(themeHelper.getThemeLinks(getTheme(), language))), html, "%themelinks%");
      OnboardingSession session = handler.getSession();
      // This runs after the session template is inserted, so any %username% or %sessionstart% in
      // that template is filled too. Without a session both become empty. The start is read as
      // epoch milliseconds and shown in Date.toString() form.
      StringUtils.replaceAll(html, Map.of("%username%", session == null ? "" : String.valueOf(session.getUserName()),
            "%sessionstart%", session == null ? "" : new Date(session.getCreatedAt()).toString()), true);
      return html;
   }
}
