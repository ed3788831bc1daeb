package welroren.ai.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

public class PrmptRespMessage extends LoginSettingEntity {

    private static final long serialVersionUID = 20251008006L;

    private static final String[] attributeNames = {"promptId",
                                                    "messageIndex", "promptRoleTypeId", "content",
                                                    "finishReason", "refusal"
                                                   };

    @Override
    public String getKeyNames() {
      // Composite key: a response message is found by its prompt id together with its position in
      // that prompt.
      return "promptId, messageIndex"; //$NON-NLS-1$
    }

    private Long promptId;
    private Long messageIndex;
    /**
     * validate checks only that this role id is present, not that it is one of the known values.
     */
    private Integer promptRoleTypeId;
    private byte[] content;


    @Override
    public String[] defAttributes() {
        return attributeNames;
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
    public void validate() throws ValidationException {
        super.validate();

        checkNotNull("promptRoleTypeId", getPromptRoleTypeId());
        checkNotNull("content", getContent());
    }


    /**
     * promptId and messageIndex have setters only, and validate does not check them even though
     * they make up the key.
     */
    public void setPromptId(Long promptId) {
        this.promptId = promptId;
    }


    public void setMessageIndex(Long messageIndex) {
        this.messageIndex = messageIndex;
    }


    public Integer getPromptRoleTypeId() {
        return promptRoleTypeId;
    }

    public void setPromptRoleTypeId(Integer promptRoleTypeId) {
        this.promptRoleTypeId = promptRoleTypeId;
    }


    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
