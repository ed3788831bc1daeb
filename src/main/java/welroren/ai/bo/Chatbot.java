/*
 * Holds a chatbot's settings on top of LoginSettingEntity: the owning organization and user, a
 * name and description, a system prompt and welcome message kept as raw bytes, a temperature, an
 * active flag and the LLM provider id. defAttributes passes the attribute name list to the
 * inherited machinery. validate runs the inherited checks first and then the field checks, and any
 * of them can end validation by throwing ValidationException.
 */
package welroren.ai.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

public class Chatbot extends LoginSettingEntity {

    private static final long serialVersionUID = 20251014001L;

    /**
     * The same strings are passed to the checks in validate, so a failed check names the attribute
     * as written here, for example ownerUserIdId for the ownerUserId field.
     */
    private static final String[] attributeNames = { "orgId",
                                                     "ownerUserIdId",
                                                     "name",
                                                     "description", "systemPrompt", "welcomeMessage",
                                                     "temperature", "active",
                                                     "llmProviderId", "generateWelcomeMsg", "addWlcmeMsgToPrmpt", "disableWelcomeMsg"
                                                   };


  private Long orgId;
  private Long ownerUserId;
  private String name;
  private String description;
  /**
   * Kept as raw bytes, and validate does not check it, so a chatbot without a system prompt still
   * passes.
   */
  private byte[] systemPrompt;
  private byte[] welcomeMessage;
  /**
   * Temperature is a plain Integer that validate does not check, so null is accepted.
   */
  private Integer temperature;
  private Boolean active;
  private Long llmProviderId;
  
  @Override
  public String[] defAttributes() {
    return attributeNames;
  }

  @Override
  public void validate() throws ValidationException {
    // Inherited rules run before the field checks, so a failure there stops validation before any
    // check below is reached.
    super.validate();

    checkNotNull("orgId", getOrgId());
    checkNotNull("ownerUserIdId", getOwnerUserId());
    // name goes through checkRequiredLength and description through checkLength, both with a limit
    // of 255.
    checkRequiredLength("name", getName(), 255);
    checkLength("description", getDescription(), 255);
    checkNotNull("active", getActive());
    checkNotNull("llmProviderId", getLlmProviderId());
  }

  public Long getOrgId() {
    return orgId;
  }

  public void setOrgId(Long orgId) {
    this.orgId = orgId;
  }

  public Long getOwnerUserId() {
    return ownerUserId;
  }

  public void setOwnerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  public byte[] getSystemPrompt() {
    return systemPrompt;
  }

  public void setSystemPrompt(byte[] systemPrompt) {
    this.systemPrompt = systemPrompt;
  }

  public byte[] getWelcomeMessage() {
    return welcomeMessage;
  }

  public void setWelcomeMessage(byte[] welcomeMessage) {
    this.welcomeMessage = welcomeMessage;
  }

  public Integer getTemperature() {
    return temperature;
  }

  public void setTemperature(Integer temperature) {
    this.temperature = temperature;
  }

  public Boolean getActive() {
    return active;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  public Long getLlmProviderId() {
    return llmProviderId;
  }

  public void setLlmProviderId(Long llmProviderId) {
    this.llmProviderId = llmProviderId;
  }
}
