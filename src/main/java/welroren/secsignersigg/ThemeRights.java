/*
 * Groups the permission names behind two theme rights: READ covers the five getters for colours,
 * styles, logos, fonts and texts, and UPDATE the three updaters for colours, styles and texts.
 */
package welroren.secsignersigg;

import java.util.Set;

/** The rights on an organisation's theme: a caller holds one with any of its permission names. */
public enum ThemeRights {

   READ("welroren.secsignid.rest.custom.v1.Color.getThemeColors", "welroren.secsignid.rest.custom.v1.Color.getThemeStyles",
         "welroren.secsignid.rest.custom.v1.Color.getThemeLogos", "welroren.secsignid.rest.custom.v1.Color.getThemeFonts",
         "welroren.secsignid.rest.custom.v1.Text.getThemeTexts"),
   UPDATE("welroren.secsignid.rest.custom.v1.Color.updateThemeColors",
         "welroren.secsignid.rest.custom.v1.Color.updateThemeStyles", "welroren.secsignid.rest.custom.v1.Text.updateThemeTexts");

   private final Set<String> permissions;

   ThemeRights(String... permissions) {
      // Set.of rejects duplicate or null names, so each constant must list distinct, non-null
      // names.
      this.permissions = Set.of(permissions);
   }

   public Set<String> getPermissions() {
      return permissions;
   }
}
