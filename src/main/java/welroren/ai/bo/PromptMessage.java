package welroren.ai.bo;

import welroren.secsignersigg.LoginSettingEntity;
import welroren.secsignersigg.ValidationException;

public class PromptMessage extends LoginSettingEntity {

    private static final long serialVersionUID = 20251008004L;

    private static final String[] attributeNames = {"promptId",
                                                    "messageIndex", "content", "promptRoleTypeId"
                                                   };


   private Long promptId;
   private Long messageIndex;
   private byte[] content;
   private Integer promptRoleTypeId;

    @Override
    public String[] defAttributes() {
        return attributeNames;
    }


    @Override
    public void validate() throws ValidationException {
        super.validate();

        // content is only checked for null, so an empty byte array passes.
        checkNotNull("content", getContent());
        checkNotNull("promptRoleTypeId", getPromptRoleTypeId());
    }


    @Override
    public String getKeyNames() {
        // Composite key, so two messages of the same prompt must differ in messageIndex to be told
        // apart.
        return "promptId,messageIndex"; //$NON-NLS-1$
    }


    @Override
    public boolean isAuditable() {
        return false;
    }


    @Override
    public boolean isSoftDeletable() {
        return false;
    }

    public void setPromptId(Long promptId) {
        this.promptId = promptId;
    }


    public void setMessageIndex(Long messageIndex) {
        this.messageIndex = messageIndex;
    }


    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }


    public Integer getPromptRoleTypeId() {
        return promptRoleTypeId;
    }

    public void setPromptRoleTypeId(Integer promptRoleTypeId) {
        this.promptRoleTypeId = promptRoleTypeId;
    }
}
