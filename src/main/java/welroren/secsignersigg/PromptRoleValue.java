package welroren.secsignersigg;

import java.util.Locale;

import welroren.ai.bo.PromptRoleType;

public class PromptRoleValue extends TransferObjectMapper {

    private final String roleName;
    private final String value;

    // Constructor
    public PromptRoleValue(PromptRoleType.Role role, String value) {
        this.roleName = role.name();
        this.value = value;
    }

    // Getters
    public String getRoleName() {
        // The enum constant name is stored as it is and lowercased on every read, independent of
        // the default locale.
        return roleName.toLowerCase(Locale.ROOT);
    }

    public String getValue() {
        return value;
    }
}
