-- Seed rows that the jobs need. Each seed adds only the rows that are missing, so that a restart
-- on a file database keeps what was changed since.

-- Language model types and prompt roles (LlmModelType.ApiProvider, PromptRoleType.Role).
INSERT INTO LlmModelType (LLMModelTypeId, description) SELECT 1, 'OPENAI'
   WHERE 1 NOT IN (SELECT LLMModelTypeId FROM LlmModelType);
INSERT INTO PromptRoleType (PromptRoleTypeId, description) SELECT * FROM
   (VALUES (1, 'system'), (2, 'user'), (3, 'function'), (4, 'assistant')) v(i, d)
   WHERE i NOT IN (SELECT PromptRoleTypeId FROM PromptRoleType);

-- The organisation 1.
INSERT INTO Org (OrgId, Name) SELECT 1, 'Default' WHERE 1 NOT IN (SELECT OrgId FROM Org);

-- The administrator's user (UserIdId 1) in the organisation 1.
INSERT INTO UserId (UserIdId, OrgId) SELECT 1, 1 WHERE 1 NOT IN (SELECT UserIdId FROM UserId);

-- The administrator (password "admin") in the administrators' group, which holds every
-- permission name the code uses.
INSERT INTO SecSignID (UserIdId, OrgId, UserName, Password) SELECT 1, 1, 'admin',
   'pbkdf2$10000$ulLkmEEvuwqF8SszVDxN/A==$JZV1KH74sU7MDFYePk7b+pOr2ralbsD4Jx6wUyvo584='
   WHERE NOT EXISTS (SELECT 1 FROM SecSignID WHERE UserName = 'admin');
MERGE INTO UserGroup (OrgId, Name) KEY (OrgId, Name) VALUES (1, 'Administrators');
MERGE INTO UserGroupMember (UserGroupId, UserIdId) KEY (UserGroupId, UserIdId)
   SELECT UserGroupId, 1 FROM UserGroup WHERE OrgId = 1 AND Name = 'Administrators';
MERGE INTO UserGroupPermission (UserGroupId, Name) KEY (UserGroupId, Name)
   SELECT g.UserGroupId, p.Name FROM UserGroup g, (VALUES
   ('welroren.secsignid.rest.custom.v1.Color.getThemeColors'),
   ('welroren.secsignid.rest.custom.v1.Color.getThemeFonts'),
   ('welroren.secsignid.rest.custom.v1.Color.getThemeLogos'),
   ('welroren.secsignid.rest.custom.v1.Color.getThemeStyles'),
   ('welroren.secsignid.rest.custom.v1.Color.updateThemeColors'),
   ('welroren.secsignid.rest.custom.v1.Color.updateThemeStyles'),
   ('welroren.secsignid.rest.custom.v1.DashboardSettings.getDashboardSettings'),
   ('welroren.secsignid.rest.custom.v1.DashboardSettings.updateDashboardSettings'),
   ('welroren.secsignid.rest.custom.v1.Text.getThemeTexts'),
   ('welroren.secsignid.rest.custom.v1.Text.updateThemeTexts'),
   ('welroren.secsignid.rest.hpp.v1.Onboarding.start'),
   ('welroren.secsignid.rest.hpp.v1.Onboarding.status'),
   ('welroren.secsignid.rest.signatureportal.v1.'),
   ('welroren.secsignid.rest.signatureportal.v1.Bulk.Signature'),
   ('welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.createPortfolioArchive'),
   ('welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.getPortfolioArchive'),
   ('welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.makePortfolioArchiveAvailable'),
   ('welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.updatePortfolioArchiveProcessedStatus'),
   ('welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.viewPortfolioArchive'),
   ('welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.createSignaturePortalAutoSigPos'),
   ('welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.deleteSignaturePortalAutoSigPos'),
   ('welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.getSignaturePortalAutoSigPosDetails'),
   ('welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.getSignaturePortalAutoSigPosList'),
   ('welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.updateSignaturePortalAutoSigPos'),
   ('welroren.secsignid.rest.signatureportal.v1.SPMetaData.getSignaturePortalPortfolioMetaDataList'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.addBackPortfolio'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.createPortfolio'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.deletePortfolio'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.downloadSignatureVerificationReport'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.downloadWorkflowPortfolio'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.downloadWorkflowPortfolioProtocol'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioDetails'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioList'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioProcessResults'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioVerificationResults'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.processPortfolio'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolio.updatePortfolio'),
   ('welroren.secsignid.rest.signatureportal.v1.SPPortfolioStatus.getPortfolioStatus'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSearch.searchExternalUserEmailAddress'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSearch.searchExternalUserProfile'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSearch.searchExternalUsergroups'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSearch.searchUserProfile'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSearch.searchUsergroups'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.deleteFixedUserSignatureAnnotImage'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.deleteUserSignatureAnnotImage'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.getSignatureAnnotImageDetails'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.getUserSignatureAnnotImageList'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.getUsersSignatureImages'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.updateFixedUserSignatureAnnotImage'),
   ('welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.updateUserSignatureAnnotImage'),
   ('welroren.secsignid.rest.signatureportal.v1.SPTemplate.createWorkflowTemplate'),
   ('welroren.secsignid.rest.signatureportal.v1.SPTemplate.deleteWorkflowTemplate'),
   ('welroren.secsignid.rest.signatureportal.v1.SPTemplate.getWorkflowTemplateDetails'),
   ('welroren.secsignid.rest.signatureportal.v1.SPTemplate.getWorkflowTemplateList'),
   ('welroren.secsignid.rest.signatureportal.v1.SPTemplate.updateWorkflowTemplate'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflow.createWorkflow'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflow.deleteWorkflow'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflow.editWorkflow'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflow.getUnstartedWorkflowList'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflow.getWorkflowDetails'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflow.getWorkflowList'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflow.startWorkflow'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflow.updateWorkflow'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowConfig.getSignaturePortalWorkflowConfiguration'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.createWorkflowPortfolioDocument'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.deleteWorkflowPortfolioDocument'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.getWorkflowPortfolioDocumentDetails'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.getWorkflowPortfolioDocumentVerificationDetails'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.updateWorkflowPortfolioDocument'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.createTemplate'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.deleteTemplate'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.getResult'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.getTemplate'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.getTemplateList'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.createWorkflowStepPortfolio'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.deleteWorkflowStepPortfolio'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.getPortfolioWorkflowStepDetails'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.getPortfolioWorkflowStepList'),
   ('welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.updateWorkflowStepPortfolio'),
   ('welroren.secsignid.rest.v1.'),
   ('welroren.secsignid.rest.v1.CertProfile.getCertProfileList'),
   ('welroren.secsignid.rest.v1.CertProfile.getCertProfileListForUser'),
   ('welroren.secsignid.rest.v1.ConfigExchange.exchangeConfigurations'),
   ('welroren.secsignid.rest.v1.GroupTemplate.createGroupTemplate'),
   ('welroren.secsignid.rest.v1.GroupTemplate.deleteGroupTemplate'),
   ('welroren.secsignid.rest.v1.GroupTemplate.getGroupTemplateDetails'),
   ('welroren.secsignid.rest.v1.GroupTemplate.getGroupTemplateList'),
   ('welroren.secsignid.rest.v1.GroupTemplate.updateGroupTemplate'),
   ('welroren.secsignid.rest.v1.IdPInitiatedSAML.getSAMLServiceProviderList'),
   ('welroren.secsignid.rest.v1.LoginConfiguration.deleteOidcIdentityProviderGlobalLogin'),
   ('welroren.secsignid.rest.v1.LoginConfiguration.deleteSAMLIdentityProviderGlobalLogin'),
   ('welroren.secsignid.rest.v1.LoginConfiguration.getOidcIdentityProviderGlobalLoginName'),
   ('welroren.secsignid.rest.v1.LoginConfiguration.getSAMLIdentityProviderGlobalLoginName'),
   ('welroren.secsignid.rest.v1.LoginConfiguration.insertOidcIdentityProviderGlobalLogin'),
   ('welroren.secsignid.rest.v1.LoginConfiguration.insertSAMLIdentityProviderGlobalLogin'),
   ('welroren.secsignid.rest.v1.OidcIdentityProvider.getOidcIdentityProviderDetails'),
   ('welroren.secsignid.rest.v1.PINAccount.createPINAccount'),
   ('welroren.secsignid.rest.v1.PINAccount.deletePINAccount'),
   ('welroren.secsignid.rest.v1.PINAccount.getPINAccountDetails'),
   ('welroren.secsignid.rest.v1.PINAccount.getPINAccountList'),
   ('welroren.secsignid.rest.v1.PINAccount.updatePINAccount'),
   ('welroren.secsignid.rest.v1.PINAccount.updatePINAccountRole'),
   ('welroren.secsignid.rest.v1.PINAccount.updatePINAccountStatus'),
   ('welroren.secsignid.rest.v1.RemoteSignatureAccount.deleteRemoteSignatureAccounts'),
   ('welroren.secsignid.rest.v1.RemoteSignatureProvider.createRemoteSignatureProvider'),
   ('welroren.secsignid.rest.v1.RemoteSignatureProvider.deleteRemoteSignatureProvider'),
   ('welroren.secsignid.rest.v1.RemoteSignatureProvider.getRemoteSignatureProviderDetails'),
   ('welroren.secsignid.rest.v1.RemoteSignatureProvider.getRemoteSignatureProviderList'),
   ('welroren.secsignid.rest.v1.RemoteSignatureProvider.updateRemoteSignatureProvider'),
   ('welroren.secsignid.rest.v1.SAMLResponseAttribute.createSAMLResponseAttribute'),
   ('welroren.secsignid.rest.v1.SAMLResponseAttribute.deleteSamlResponseAttribute'),
   ('welroren.secsignid.rest.v1.SAMLResponseAttribute.getSamlResponseAttributeDetails'),
   ('welroren.secsignid.rest.v1.SAMLResponseAttribute.getSamlResponseAttributeList'),
   ('welroren.secsignid.rest.v1.SAMLResponseAttribute.updateSamlResponseAttribute'),
   ('welroren.secsignid.rest.v1.SAMLServiceProvider.createSAMLServiceProvider'),
   ('welroren.secsignid.rest.v1.SAMLServiceProvider.deleteSAMLServiceProvider'),
   ('welroren.secsignid.rest.v1.SAMLServiceProvider.getSAMLServiceProviderDetails'),
   ('welroren.secsignid.rest.v1.SAMLServiceProvider.getSAMLServiceProviderList'),
   ('welroren.secsignid.rest.v1.SAMLServiceProvider.updateSAMLServiceProvider'),
   ('welroren.secsignid.rest.v1.SamlIdentityProvider.getSamlIdentityProviderDetails'),
   ('welroren.secsignid.rest.v1.SealConfig.createSealConfig'),
   ('welroren.secsignid.rest.v1.SealConfig.deleteSealConfig'),
   ('welroren.secsignid.rest.v1.SealConfig.getSealConfigDetails'),
   ('welroren.secsignid.rest.v1.SealConfig.getSealConfigList'),
   ('welroren.secsignid.rest.v1.SealConfig.updateSealConfig'),
   ('welroren.secsignid.rest.v1.SignUp.getSignUpConfiguration'),
   ('welroren.secsignid.rest.v1.SignUp.updateSignUpConfiguration'),
   ('welroren.secsignid.rest.v1.SignatureAnnotation.deleteSignatureAnnotation'),
   ('welroren.secsignid.rest.v1.SignatureAnnotation.getSignatureAnnotationDetails'),
   ('welroren.secsignid.rest.v1.SignatureAnnotation.getSignatureAnnotationList'),
   ('welroren.secsignid.rest.v1.SignatureAnnotation.updateSignatureAnnotation'),
   ('welroren.secsignid.rest.v1.SoftSignUnit.createCertificateAndSoftSignUnit'),
   ('welroren.secsignid.rest.v1.SoftSignUnit.deleteSoftSignUnit'),
   ('welroren.secsignid.rest.v1.SoftSignUnit.getCompleteSoftSignUnitList'),
   ('welroren.secsignid.rest.v1.SoftSignUnit.getSoftSignUnitDetails'),
   ('welroren.secsignid.rest.v1.SoftSignUnit.getSoftSignUnitList'),
   ('welroren.secsignid.rest.v1.SoftSignUnit.updateSoftSignUnit'),
   ('welroren.secsignid.rest.v1.SoftSignUnit.uploadSoftSignUnit'),
   ('welroren.secsignid.rest.v1.TrustCenter.getTrustCenterDetails'),
   ('welroren.secsignid.rest.v1.TrustCenter.getTrustCenterList'),
   ('welroren.secsignid.rest.v1.TrustCenter.updateTrustCenter'),
   ('welroren.secsignid.rest.v2.DeletedSecSignIdBlockList.getBlockList'),
   ('welroren.secsignid.rest.v2.DeletedSecSignIdBlockList.updateBlockList'),
   ('welroren.secsignid.rest.v2.Device.getDetails'),
   ('welroren.secsignid.rest.v2.Device.getList'),
   ('welroren.secsignid.rest.v2.Login.login'),
   ('welroren.secsignid.rest.v2.SmsOtp.verifySmsOtp'),
   ('welroren.secsignid.rest.v2.SmsProviderConfiguration.getSettings'),
   ('welroren.secsignid.rest.v2.SmsProviderConfiguration.updateSettings'),
   ('welroren.secsignid.rest.v2.StripeConfiguration.changeSettings'),
   ('welroren.secsignid.rest.v2.StripeConfiguration.getSettings'),
   ('welroren.secsignid.rest.v2.StripeTransaction.getTransactions'),
   ('welroren.secsignid.rest.v2.UserContingentHistory.getUserContingentHistory'),
   ('welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.AIStwoStepAuthentication'),
   ('welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.PIStwoStepAuthentication'),
   ('welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.cancelTwoStepAuthentication'),
   ('welroren.secsignid.rest.xs2a.v1.XS2ATwoStepAuth.getTwoStepAuthenticationState')
   ) AS p(Name) WHERE g.OrgId = 1 AND g.Name = 'Administrators';

-- The administrator is also tenant administrator (role TENANT_ADMIN) of the organisation 1.
MERGE INTO UserGroup (OrgId, Name) KEY (OrgId, Name) VALUES (1, 'Tenant Administrator');
MERGE INTO UserGroupMember (UserGroupId, UserIdId) KEY (UserGroupId, UserIdId)
   SELECT UserGroupId, 1 FROM UserGroup WHERE OrgId = 1 AND Name = 'Tenant Administrator';

INSERT INTO Language (LanguageId, Code, Name) SELECT * FROM
   (VALUES (1, 'en', 'English'), (2, 'de', 'Deutsch')) v(i, c, n)
   WHERE i NOT IN (SELECT LanguageId FROM Language);
INSERT INTO LoginType (LoginTypeId, Name) SELECT * FROM (VALUES (1, 'PASSWORD'), (2, 'SECSIGNID'),
   (3, 'PASSWORD_SECSIGNID'), (4, 'SMS_OTP_PASSWORD'), (5, 'TOTP_PASSWORD'), (6, 'SAML'), (7, 'OIDC'),
   (8, 'EID')) v(i, n) WHERE i NOT IN (SELECT LoginTypeId FROM LoginType);

-- The schedules of the organisation 1, all disabled until a config switches them on.
INSERT INTO OrgSchedule (orgId, name, enabled) SELECT * FROM (VALUES (1, 'InactiveProfile', FALSE),
   (1, 'InactiveExtUser', FALSE), (1, 'LockInactive', FALSE), (1, 'UsageHistory', FALSE),
   (1, 'TransHistory', FALSE), (1, 'WorkflowDelete', FALSE), (1, 'WorkflowLock', FALSE),
   (1, 'WorkflowFlag', FALSE), (1, 'WorkflowHistory', FALSE), (1, 'WorkflowRetention', FALSE),
   (1, 'WorkflowArchive', FALSE), (1, 'SignatureImage', FALSE), (1, 'RemSigHistory', FALSE)) v(o, n, e)
   WHERE n NOT IN (SELECT name FROM OrgSchedule WHERE orgId = 1);

-- E-mail pattern types of the SecSign ID default e-mail group (SecSignIdEmailGroup, templates in
-- emailpattern/pattern/<patternName>_en and _de).
INSERT INTO EMailPttrnType (EMailPttrnTypeId, name, patternName) SELECT * FROM (VALUES
   (1, 'Confirm your e-mail address', '01_e-mail_address_validation'),
   (2, 'Your SecSign ID has been locked', '02_lock_secsign_id'),
   (3, 'Your restoration code', '03_restoration_code_validation'),
   (9, 'Your account has been created', '09_account_created'),
   (10, 'Your one-time password', '10_otp_per_mail'),
   (11, 'An account has been created for you', '11_account_for_intern_user_created'),
   (13, 'Your account has been imported', '13_account_imported'),
   (14, 'The password for your new certificate', '14_init_password_for_generated_certificate'),
   (15, 'Invitation to sign up', '15_signup_invitation'),
   (16, 'Reset your password', '16_password_forgotten'),
   (17, 'Your one-time password and link', '17_sending_otp_by_mail_with_url_link'),
   (42, 'Confirm your registration', '42_confirm_otp_to_register_account'),
   (43, 'Confirm your password reset', '43_confirm_otp_to_reset_password'),
   (49, 'Your soft key will expire', '49_softkey_will_expire'),
   (50, 'Your timestamp quota will expire', '50_timestamp_quota_will_expire'),
   (54, 'Your certificate has been issued', '54_requested_certificate_issued'),
   (55, 'Renew your smart card', '55_smartcard_renewal_invitation'),
   (56, 'Confirmation code', '56_general_confirmtion_with_sms_otp'),
   (57, 'Confirm your new phone number', '57_new_telephone_number_confirmation_with_sms_otp'),
   (58, 'Your restoration code', '58_restoration_code_by_sms'),
   (59, 'Your mobile phone number has changed', '59_changed_mobile_phone_number'),
   (60, 'Verify login permissions', '60_login_permissions_verification'),
   (61, 'Invitation to a signature contingent', '61_signature_contingent_invitation'),
   (65, 'Certificate signing request', '65_certificate_signing_request'),
   (66, 'Download your soft key', '66_softkey_download_link'),
   (67, 'Your certificate request has been rejected', '67_requested_certificate_rejected'),
   (68, 'Confirmation code', '68_general_confirmation_with_mail_otp'),
   (74, 'Activate two-factor authentication', '74_2fa_activation_link')) v(i, n, p)
   WHERE i NOT IN (SELECT EMailPttrnTypeId FROM EMailPttrnType);

-- The workflow action types 1 to 26.
INSERT INTO WorkflActionType (WorkflActionTypeId, bulkPossible) SELECT X, FALSE FROM SYSTEM_RANGE(1, 26)
   WHERE X NOT IN (SELECT WorkflActionTypeId FROM WorkflActionType);
