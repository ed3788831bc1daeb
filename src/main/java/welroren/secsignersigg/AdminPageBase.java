package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Map;

/**
 * The base of the admin pages a broker handler answers with: the admin template
 * (template_admin.html) filled by buildContent(), in the caller's language and with the
 * organisation's theme; an error the page reports replaces its %error% placeholder.
 */
public abstract class AdminPageBase {

   protected final BaseBrokerRequestHandler handler;
   protected final Throwable error;
   protected final Connection connection;
   /** The text of the page's template. */
   protected String template;
   protected String language;
   protected final ThemeHelper themeHelper;

   protected AdminPageBase(BaseBrokerRequestHandler handler, Throwable error, Connection connection) {
      this.handler = handler;
      this.error = error;
      this.connection = connection;
      this.language = handler.getLanguage();
      this.template = loadTemplate("template_admin.html").toString();
      this.themeHelper = new ThemeHelper(connection);
   }

   protected abstract StringBuilder buildContent();

   /** The page: its content, with the error message (or nothing) at %error%. */
   public StringBuilder render() {
      StringBuilder html = buildContent();
      StringUtils.replaceAll(html, Map.of("%error%", error == null ? "" : String.valueOf(error.getMessage())), true);
      return html;
   }

   protected StringBuilder createBuilder(String text) {
      return new StringBuilder(text);
   }

   /** A template from the classpath; an unknown one is empty (with a warning). */
   protected StringBuilder loadTemplate(String name) {
      return AbstractPage.readTemplate(name);
   }

   /** The templates one after the other. */
   protected StringBuilder loadTemplates(String[] names) {
      StringBuilder all = new StringBuilder();
      for (String name : names) {
         all.append(loadTemplate(name));
      }
      return all;
   }

   protected StringBuilder getDashboardTemplate() {
      return loadTemplate("template_dashboard.html");
   }

   /** Puts the content in place of every occurrence of the placeholder. */
   protected void replacePlaceholder(StringBuilder content, StringBuilder html, String placeholder) {
      StringUtils.replaceAll(html, Map.of(placeholder, content.toString()), false);
   }

   /** The theme of the call's organisation. */
   protected OrgThemeDao getTheme() {
      return AppContext.getInstance().getThemeDao(handler.getOrgId());
   }
}
