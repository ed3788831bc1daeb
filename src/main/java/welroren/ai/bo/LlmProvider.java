package welroren.ai.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

public class LlmProvider extends LoginSettingEntity {

  private static final long serialVersionUID = 20251017001L;

  private static final String[] attributeNames = {"orgId",
                                                  "model", "baseUrl", "apiToken",
                                                  "timeout", "modelType"
                                                 };


  private Long orgId;
  private String model;
  private String baseUrl;
  /**
   * This class has a setter for the token but no getter.
   */
  private String apiToken;
  private Integer timeout;
  private Integer modelType;

  
  @Override
  public String[] defAttributes() {
    return attributeNames;
  }

  @Override
  public void validate() throws ValidationException {
    super.validate();

    checkNotNull("orgId", getOrgId());
    checkRequiredLength("model", getModel(), 255);
    checkRequiredLength("baseUrl", getBaseUrl(), 255);
    checkNotNull("timeout", getTimeout());
    // modelType only has to be present. Its value is not matched against ApiProvider ids here, and
    // ApiProvider.fromId would throw for an unknown one.
    checkNotNull("modelType", getModelType());
  }

  public Long getOrgId() {
    return orgId;
  }

  public void setOrgId(Long orgId) {
    this.orgId = orgId;
  }

  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void setApiToken(String apiToken) {
    this.apiToken = apiToken;
  }

  public Integer getTimeout() {
    return timeout;
  }

  public void setTimeout(Integer timeout) {
    this.timeout = timeout;
  }

  public Integer getModelType() {
    return modelType;
  }

  public void setModelType(Integer modelType) {
    this.modelType = modelType;
  }
}
