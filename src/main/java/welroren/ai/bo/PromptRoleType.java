package welroren.ai.bo;

import java.util.Arrays;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

public class PromptRoleType extends LoginSettingEntity {

  private static final long serialVersionUID = 20251008007L;

  private static final String[] attributeNames = {"PromptRoleTypeId",
                                                  "description"
                                                 };


  private String description;

  @Override
  public String[] defAttributes() {
    return attributeNames;
  }

  @Override
  public void validate() throws ValidationException {
    super.validate();

    checkRequiredLength("description", getDescription(), 255);
  }

  @Override
  public boolean isAuditable() {
    return false;
  }

  @Override
  public boolean isSoftDeletable() {
    return false;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  public enum Role {

    SYSTEM(1), USER(2), FUNCTION(3), ASSISTANT(4);

    private final Integer id;

    Role(int roleId) {
      id = roleId;
    }

    public Integer getId() {
      return id;
    }

    /**
     * Trims the input and matches constant names ignoring case, so " user " gives USER. An unknown
     * name throws IllegalArgumentException, and a null name throws NullPointerException from trim.
     */
    public static Role fromName(String name) {
      return Arrays.stream(values())
          .filter(role -> role.name().equalsIgnoreCase(name.trim()))
          .findFirst()
          .orElseThrow(() -> new IllegalArgumentException("Can not match " + name + " to an PromptType enum"));
    }

  }
}
