package welroren.ai.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

public class Prompt  extends LoginSettingEntity {

  private static final long serialVersionUID = 20251008003L;
  
  private static final String[] attributeNames = {"orgId",
                                                  "userIdId", "llmProviderId",
                                                  "temperature", "stream"
                                                 };
  
    private Long orgId;
    private Long userId;
    private Long llmProviderId;
    /**
     * stream and temperature have setters but no getters in this class.
     */
    private Boolean stream;
    private Integer temperature;
    
    @Override
    public String[] defAttributes() {
      return attributeNames;
    }

    @Override
    public void validate() throws ValidationException {
      super.validate();

      checkNotNull("orgId", getOrgId());
      checkNotNull("userIdId", getUserId());
      checkNotNull("llmProviderId", getLlmProviderId());
    }

  public Long getOrgId() {
    return orgId;
  }

  public void setOrgId(Long orgId) {
    this.orgId = orgId;
  }

  public Long getUserId() {
    return userId;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public Long getLlmProviderId() {
    return llmProviderId;
  }

  public void setLlmProviderId(Long llmProviderId) {
    this.llmProviderId = llmProviderId;
  }

  public void setStream(Boolean stream) {
    this.stream = stream;
  }

  public void setTemperature(Integer temperature) {
    this.temperature = temperature;
  }
}
