package welroren.ai.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

public class PromptResponse extends LoginSettingEntity {

  private static final long serialVersionUID = 20251008005L;

  private static final String[] attributeNames = {"promptId",
                                                  "rawResponse",
                                                  "dateCreated", "requestTokens", "responseTokens",
                                                  "responseTime"
                                                 };


  private Long promptId;
  private byte[] rawResponse;

  @Override
  public String[] defAttributes() {
    return attributeNames;
  }

  @Override
  public void validate() throws ValidationException {
    super.validate();

    checkNotNull("rawResponse", getRawResponse());
    // getDateCreated is inherited, so the creation date must be set before validate is called or
    // the check fails here.
    checkNotNull("dateCreated", getDateCreated());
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
  public String getKeyNames() {
    return "promptId"; //$NON-NLS-1$
  }

  public void setPromptId(Long promptId) {
    this.promptId = promptId;
  }

  public byte[] getRawResponse() {
    return rawResponse;
  }

  public void setRawResponse(byte[] rawResponse) {
    this.rawResponse = rawResponse;
  }
}
