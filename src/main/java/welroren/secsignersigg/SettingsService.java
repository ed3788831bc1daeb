package welroren.secsignersigg;

/** The settings of the portal's services. */
public class SettingsService {
}
