package welroren.ai.bo;

import java.util.Arrays;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

public class LlmModelType extends LoginSettingEntity {

  private static final long serialVersionUID = 20251008001L;

  private static final String[] attributeNames = {"LLMModelTypeId",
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

  public enum ApiProvider {

    OPENAI(1) {
      @Override
      public String normalizeEndpoint(String endpoint) {
        // Removes everything from the first v1/chat to the end, so base/v1/chat/completions
        // becomes base/. An endpoint without that text comes back unchanged, and a null endpoint
        // throws NullPointerException.
        return endpoint.replaceAll("v1/chat.*", "");
      }
    };

    private final Integer id;

    ApiProvider(int providerId) {
      id = providerId;
    }

    public Integer getId() {
      return id;
    }

    public abstract String normalizeEndpoint(String endpoint);

    /**
     * Scans the constants and compares ids with equals, so fromId(1) returns OPENAI, while
     * fromId(2) or fromId(null) throws IllegalArgumentException.
     */
    public static ApiProvider fromId(Integer id) {
      return Arrays.stream(values())
          .filter(type -> type.getId().equals(id))
          .findFirst()
          .orElseThrow(() -> new IllegalArgumentException("Can not match id " + id + " to an LlmModelType enum"));
    }

  }
}
