-- Seed rows that the jobs need.

-- Language model types and prompt roles (LlmModelType.ApiProvider, PromptRoleType.Role).
MERGE INTO LlmModelType (LLMModelTypeId, description) KEY (LLMModelTypeId) VALUES (1, 'OPENAI');
MERGE INTO PromptRoleType (PromptRoleTypeId, description) KEY (PromptRoleTypeId)
   VALUES (1, 'system'), (2, 'user'), (3, 'function'), (4, 'assistant');
