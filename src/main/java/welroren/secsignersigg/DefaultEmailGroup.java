package welroren.secsignersigg;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import welroren.bo.EMailGroup;
import welroren.bo.EMailPattern;
import welroren.bo.EMailPttrnType;

/**
 * Base class for default email groups.
 */
public abstract class DefaultEmailGroup {

    /**
     * The list of the email groups that exist.
     */
    private static final List<DefaultEmailGroup> emailGroups = Arrays.asList(
        new ServerEmailGroup(),
        new SecSignIdEmailGroup()
    );

    /**
     * The list with filenames of all standard-patterns
     */
    private static Map<Integer, String> patternFileNames = null;

    /**
     * The list with the SMS pattern types.
     */
    public static final Set<Integer> smsPatternTypes = Collections.unmodifiableSet(
        CollectionUtils.asSet(new Integer[] {56, 57, 58})
    );

    /**
     * A second set of special email pattern types.
     */
    public static final Set<Integer> otherPatternTypes = Collections.unmodifiableSet(
        CollectionUtils.asSet(new Integer[] {71, 72})
    );

    /**
     * The folder for the pattern if the server is running in development mode.
     */
    public static String patternFolder;

    static {
        if (AppContext.getInstance().getServerConfig().isLoadResourceFromGitSourceFolder()) {
            // Initialize the folder for the pattern.
            String projectsFolder = AppContext.getInstance().getServerConfig().getProjectsFolder();
            projectsFolder += "welroren/secappserver/";
            patternFolder = projectsFolder + "emailpattern/pattern";
        } else {
            patternFolder = "welroren/secappserver/emailpattern/pattern";
        }
    }

    /**
     * The default email group.
     */
    protected EMailGroup emailGroup;

    // -------------------------------------------------------------------------

    /**
     * Gets the file name of the email pattern for the given type.
     *
     * @param typeId the id of the email pattern type
     * @return the name of the email-pattern for the requested type
     */
    private static String getPatternFileName(Integer typeId) {
        if (patternFileNames == null) {
            patternFileNames =
                MapUtils.merge(SecSignIdEmailGroup.getPatternFileNames(), ServerEmailGroup.getPatternFileNames());
        }

        return patternFileNames.get(typeId);
    }

    /**
     * Whether the given email pattern type is an SMS pattern type.
     *
     * @param patternTypeId the email pattern type id
     * @return true, if the pattern type is an SMS pattern type, otherwise false.
     */
    public static boolean isSmsPatternType(Integer patternTypeId) {
        return smsPatternTypes.contains(patternTypeId);
    }

    /**
     * Whether the given email pattern type is one of the other special pattern types.
     *
     * @param patternTypeId the email pattern type id
     * @return true, if the pattern is one of the other special pattern types, otherwise false.
     */
    public static boolean isOtherPatternType(Integer patternTypeId) {
        return otherPatternTypes.contains(patternTypeId);
    }

    /**
     * Build the mail from the given email pattern.
     *
     * @param emlPat the pattern for the email
     * @return the filled template
     * @throws DatabaseException if no default email group exists for the pattern type
     */
    public static MailSettings buildMessage(EMailPattern emlPat) throws DatabaseException {
        // Throws when no group claims the type, including for a null type id.
        DefaultEmailGroup group = getGroupForType(emlPat.getPatternTypeId());

        // Load the email settings from the pattern
        MailSettings mailSettings = TransferObjectMapper.fillSettings(emlPat, group.createSettings());

        // Apply the group settings
        mailSettings = group.applyGroupSettings(mailSettings);

        // Add the ID of the email pattern to the mail settings.
        mailSettings.setEmailPatternId(emlPat.getId());

        // The pattern id is set last, after applyGroupSettings, so the group cannot replace the
        // settings object and drop it.
        return mailSettings;
    }

    /**
     * Whether the given id of a email pattern type is a default pattern type.
     *
     * @param patternTypeId the id of the pattern type
     * @return true, if the pattern type is a default one, otherwise false
     */
    public static boolean isDefaultPatternType(Integer patternTypeId) {
        // Use the default pattern types from the server group.
        return ServerEmailGroup.getPatternFileNames().containsKey(patternTypeId);
    }

    /**
     * Gets the default email group for the email pattern type with the given id.
     *
     * @param patternTypeId the email pattern type id
     * @return the default email group
     * @throws DatabaseException if no default email group contains the pattern type
     */
    public static DefaultEmailGroup getGroupForType(Integer patternTypeId) throws DatabaseException {
        // Iterate over all default groups an find the group for the pattern type.
        for (DefaultEmailGroup group : emailGroups) {
            // The first match in list order wins, and the server group comes before the SecSign ID
            // group.
            if (group.isPatternType(patternTypeId)) {
                return group;
            }
        }

        throw new DatabaseException(
            "Did not find the default email group for email pattern with type '"
                + patternTypeId + "'.");
    }

    /**
     * Gets the ID of the default group for the given email pattern type id.
     *
     * @param patternTypeId the email pattern type id
     * @param orgId the organization id
     * @param connection the database connection to use
     * @return the ID of the default group
     * @throws DatabaseException if  a problem with the database occurs
     */
    public static Long getDefaultEmailGroupId(Integer patternTypeId, @NotNull Long orgId,
        Connection connection) throws DatabaseException {
        // orgId must not be null; a null fails here with a NullPointerException before any query
        // runs.
        Objects.requireNonNull(orgId, "Cannot get default email group id. OrgId is null.");

        DefaultEmailGroup group = getGroupForType(patternTypeId);
        long groupType = group.getGroupType();

        EMailGroup groupCondition = new EMailGroup();
        groupCondition.setDefaultGroup(Boolean.TRUE);
        groupCondition.setGroupType(groupType);
        groupCondition.setOrgId(orgId);

        List<EMailGroup> groups;
        try {
            groups = DaoFactory.getDao(EMailGroupDao.class).find(groupCondition, connection);
        } catch (SQLException sqlEx) {
            throw new DatabaseException(
                "Could not get the default email group list in org with ID '" + orgId + "': "
                    + sqlEx.getMessage(), sqlEx);
        }
        // Exactly one default group of this type must exist per org; both none and several end in
        // a DatabaseException.
        if (groups.isEmpty()) {
            throw new DatabaseException("Did not find the default email group for type "
                + patternTypeId + " in org with ID '" + orgId + "'.");
        } else if (groups.size() != 1) {
            throw new DatabaseException(
                "Found " + groups.size()
                    + " default email groups for type " + patternTypeId + " in org with ID '" + orgId + "'.");
        }

        // Return the ID of the default group.
        return groups.get(0).getId();
    }

    /**
     * Loads the email pattern for the given email pattern type ID and the language
     * code.
     *
     * @param patTypeId the email pattern type id
     * @param languageId the ID of the language for the email pattern to load
     * @param groupId the ID of the email group for the email pattern to load
     * @param orgId the organization id
     * @param connection the database connection to use
     * @return the loaded email pattern, or an empty list if the email pattern could not be loaded
     */
    public static List<EMailPattern> loadPatterns(Integer patTypeId, int languageId, Long groupId,
        @NotNull Long orgId, Connection connection) {
        String languageCode = LanguageDao.getLanguageCode(languageId);

        // Find the email group, to which email pattern belongs
        for (DefaultEmailGroup group : emailGroups) {
            // Check whether the email group has the type as email pattern
            if (group.isPatternType(patTypeId)) {
                try {
                    // The first group that claims the type is tried. If it fails, the error is
                    // logged and the loop moves on to any later group that claims the same type.
                    return group.loadPatternsForType(patTypeId, languageCode, groupId, orgId, connection);
                } catch (DatabaseException | SQLException e) {
                    Logger.error(e);
                }
            }
        }

        // An empty list means either that no group claims the type or that loading failed; callers
        // cannot tell the two apart.
        return Collections.emptyList();
    }

    // -------------------------------------------------------------------------

    /**
     * Creates a default email group.
     */
    protected DefaultEmailGroup() {
    }

    // -------------------------------------------------------------------------
    // CHECKS AND UPDATES FOR EMAIL TEMPLATES
    // -------------------------------------------------------------------------

    public static void checkEmailPatterns(Connection connection) {
        Long[] orgIds;
        try {
            orgIds = DaoFactory.getDao(OrgDao.class).getOrgIds(connection);
        } catch (SQLException sqlEx) {
            Logger.error(sqlEx, "Could not get org form database to check email pattern");
            return;
        }
        // With no orgs there is nothing to check; the method returns without touching the pattern
        // tables.
        if (ArrayUtils.isEmpty(orgIds)) {
            Logger.info("No Org exists yet so email pattern are not yet available in the database.");
            return;
        }

        try {
            Logger.debug("Will check whether all email pattern are available in the database for all organziations.");
            checkEmailPatternsForOrgs(orgIds, connection);
            Logger.info("All default email pattern have been set in the database.");
        } catch (Exception e) {
            Logger.warn("Error during email pattern check");
            Logger.error(e);
        }
    }

    /**
     * Same check as checkEmailPatterns for one org; failures are logged and not rethrown.
     */
    public static void checkEmailPatternsForOrg(Long orgId, Connection connection) {
        try {
            Logger.debug("Will check whether all email pattern are available in the database for org ID '" + orgId + "'.");
            checkEmailPatternsForOrgs(new Long[] {orgId}, connection);
            Logger.info("All default email pattern have been set in the database.");
        } catch (Exception e) {
            Logger.warn("Error during email pattern check");
            Logger.error(e);
        }
    }


    private static void checkEmailPatternsForOrgs(Long[] orgIds, Connection connection) {
        // Repeats the guard because checkEmailPatternsForOrg passes its array here directly.
        if (ArrayUtils.isEmpty(orgIds)) {
            Logger.info("No Org exists yet so email pattern are not yet available in the database.");
            return;
        }

        // Create the SecSign ID default group
        SecSignIdEmailGroup secSignIdGroup = new SecSignIdEmailGroup();

        // Create the server default group
        ServerEmailGroup serverGroup = new ServerEmailGroup();

        AppContext appContext = AppContext.getInstance();
        // The same two group instances serve all orgs; each org's checks start from
        // ensureDefaultGroup, which points them at that org's group.
        for (Long orgId : orgIds) {
            // A new set for each org. The same type may be checked once in every org, but within
            // one org a second group that claims an already checked type fails its check.
            Set<Integer> checkedPatternTypeIds = new HashSet<>();

            // Check the SecSign ID email group if needed
            if (appContext.getFeatureSettings().isSecSignIdEnabled()
                || appContext.getFeatureSettings().isSecSignIdPortalEnabled()
                || appContext.getFeatureSettings().isCertificateServiceEnabled()
                || appContext.getFeatureSettings().isSignUpEnabled()
                || appContext.getFeatureSettings().isAccountServiceEnabled()) {
                // Check the default group around SecSign ID.
                checkGroup(secSignIdGroup, checkedPatternTypeIds, orgId, connection);
            }

            // Check whether the server emails must exist
            if (appContext.getFeatureSettings().isServerEmailEnabled()) {
                // Check the default group for the server.
                checkGroup(serverGroup, checkedPatternTypeIds, orgId, connection);
            }
        }
    }


    /**
     * Ensures the existence of all default email pattern in the database for the given
     * email group.
     *
     * @param defaultGroup the default email group to check
     */
    private static void checkGroup(DefaultEmailGroup defaultGroup,
        Set<Integer> checkedPatternTypeIds, @NotNull Long orgId, Connection connection) {
        try {
            // This must run first. It sets emailGroup for this org, and the update of ungrouped
            // patterns below reads that field through getGroupId. The instances are reused for
            // every org, so each call replaces the previous org's group.
            defaultGroup.ensureDefaultGroup(orgId, connection);

            Set<Integer> patternTypeIds = defaultGroup.getPatternTypeIds();
            List<EMailPttrnType> emailPatternTypes = defaultGroup.findPatternTypes(connection);

            // Only the counts are compared, not the ids. Example: the SecSign ID group defines 28
            // type ids. If the database holds 27 of them, 27 != 28 and the check of this group
            // stops with an exception that the catch below logs.
            if (emailPatternTypes.size() != CollectionUtils.size(patternTypeIds)) {
                Logger.warn(
                    "Email pattern type set defined in code     : " + patternTypeIds);

                Logger.warn(
                    "Email pattern type set defined in database : " + (emailPatternTypes.isEmpty() ?
                    "null" :
                    emailPatternTypes.stream().map(EMailPttrnType::getPatternTypeId).collect(Collectors.toSet())));
                throw new IllegalArgumentException(
                    "The email pattern type list contains different elements than the set of email pattern type ids: "
                        + CollectionUtils.size(emailPatternTypes) + " != " + CollectionUtils.size(patternTypeIds));
            }

            // If no email pattern type exist, it is not necessary to check any email pattern
            if (emailPatternTypes.isEmpty()) {
                // Reached only when the group itself defines no type ids; otherwise an empty
                // database result already failed the size check.
                return;
            }

            // Check all email pattern of all email patern type
            // Update all email pattern without a group (groupid == null)
            for (EMailPttrnType type : emailPatternTypes) {
                // A pattern type may belong to only one group.
                if (checkedPatternTypeIds.contains(type.getPatternTypeId())) {
                    // Ends the check of this group for this org. Types added to the set before
                    // this point stay there for the next group.
                    throw new IllegalArgumentException(
                        "The email pattern type " + type.getPatternTypeId() + " was checked already. "
                            + "This means the email pattern is assigned to different groups. "
                            + "But an email pattern can belong only to one email group.");
                } else {
                    checkedPatternTypeIds.add(type.getPatternTypeId());
                }

                // if patternTypeId not in list EmailPatternHelper.getPatternForEmailPatternTypeId() --> error
                if (EmailPatternHelper.getPatternForEmailPatternTypeId(type.getPatternTypeId()).isEmpty()) {
                    // Only a warning; the type is still checked and its patterns are still
                    // inserted.
                    Logger.warn("The email pattern type '"
                        + type.getPatternTypeId()
                        + "' seems to be missing in list EmailPatternHelper.getPatternForEmailPatternTypeId"
                        + " to get the pattern for each email template.");
                }

                List<EMailPattern> emailPatternList = DaoFactory
                    .getDao(EMailPatternDao.class)
                    .findByTypeAndOrg(type.getPatternTypeId(), orgId, connection);

                // Patterns of this org without a group are moved into this group's default group,
                // so later lookups by group find them.
                for (EMailPattern emailPattern : emailPatternList) {
                    // set group id if null
                    if (emailPattern.getGroupId() == null) {
                        // backup data
                        Long emailPatternBackupId = emailPattern.getId();

                        // set data to modify
                        EMailPattern values = new EMailPattern();
                        // getGroupId works only after ensureDefaultGroup has run on this instance.
                        // checkGroup calls it first, so this is the default group of the current
                        // org.
                        values.setGroupId(defaultGroup.getGroupId());

                        // set backup data as condition
                        EMailPattern condition = new EMailPattern();
                        // The condition holds only the id, so exactly this row is updated.
                        condition.setId(emailPatternBackupId);

                        // update data
                        DaoFactory.getDao(EMailPatternDao.class).update(values, condition, connection);
                    }

                }
            }

            AppContext appContext = AppContext.getInstance();
            // Check all email group for all email pattern if there exists a pattern for that email-group.
            List<EMailGroup> emailGroups = defaultGroup.findEmailGroups(orgId, connection);

            // Add the default email pattern to all groups that are missing them.
            for (EMailPttrnType emailPatternType : emailPatternTypes) {
                // Loaded once per type with no language and no group, so the base, _en and _de
                // templates are shared by all groups below. Every returned pattern carries the
                // type's pattern name.
                List<EMailPattern> defaultEmailPatternList = loadPatternTemplates(
                        emailPatternType.getPatternTypeId(),
                        null,
                        emailPatternType.getPatternName(),
                        null,
                        orgId);

                // Covers all groups of this type in the org, default or not. insertPatterns and
                // insertMissingPatterns overwrite the group id on the shared template objects
                // before each insert.
                for (EMailGroup emailGroup : emailGroups) {
                    List<EMailPattern> existingEmailPatternList = DaoFactory
                        .getDao(EMailPatternDao.class)
                        .findByTypeAndGroup(emailPatternType.getPatternTypeId(), emailGroup.getId(), orgId, connection);

                    // Insert all missing email-patterns
                    if (existingEmailPatternList.isEmpty()) {
                        Logger.info("Org '" + appContext.getOrgName(orgId, connection)
                            + "' with ID '" + orgId + "' is missing the email pattern '" + emailPatternType.getName()
                            + "' for email group '" + emailGroup.getName() + "' with ID '" + emailGroup.getId()
                            + "'.");
                        // Insert all default email pattern.
                        insertPatterns(emailGroup.getId(), defaultEmailPatternList, connection);
                    } else {
                        // Add the missing custom pattern to make them available for configuration.
                        insertMissingPatterns(existingEmailPatternList, emailGroup.getId(), defaultEmailPatternList, connection);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the check of this group for this org only; the other group and the
            // other orgs still run.
            Logger.error(e,
                "Cannot check email pattern for default email group '" + defaultGroup.getGroupCode() + "'");
        }
    }

    /**
     * Ensures the existence of all default email pattern in the database for the given
     * group.
     *
     * @param emailGroupId the id of the email group
     * @param emailPatternTypeId the id of the email pattern type
     * @param patName the name of the email pattern
     * @param orgId the id of the organization
     * @param connection the database connection to use
     */
    public static void ensurePatternForGroup(Long emailGroupId, Integer emailPatternTypeId,
        String patName, @NotNull Long orgId, Connection connection)
        throws IOException, DatabaseException, SQLException {
        // Load the default email pattern from the server jar.
        List<EMailPattern> defaultEmailPatternList =
            loadPatternTemplates(emailPatternTypeId, null, patName, null, orgId);

        // Get all available email pattern in the database for the email pattern type.
        List<EMailPattern> existingEmailPatternList = DaoFactory
            .getDao(EMailPatternDao.class)
            .findByTypeAndGroup(emailPatternTypeId, emailGroupId, orgId, connection);

        // Insert all missing email-patterns
        if (existingEmailPatternList.isEmpty()) {
            Logger.info("Org '" + AppContext.getInstance().getOrgName(orgId, connection) + "' with ID '" + orgId +
                "' is missing the email pattern for email group with ID '" + emailGroupId + "'.");
            // Insert all default email pattern.
            insertPatterns(emailGroupId, defaultEmailPatternList, connection);
        } else {
            // Add the missing custom pattern to make them available for configuration.
            insertMissingPatterns(existingEmailPatternList, emailGroupId, defaultEmailPatternList, connection);
        }
    }

    /**
     * Finds the email groups that belongs to the default email groups type.
     *
     * @param connection the database connection to use
     *
     * @return the found list of the email group that belong to the group
     * @throws SQLException if a database error occurs
     */
    private final List<EMailGroup> findEmailGroups(Long orgId, Connection connection) throws SQLException {
        EMailGroup groupCondition = new EMailGroup();
        // Only the type and org are set, not the default flag, so non-default groups of this type
        // are returned too.
        groupCondition.setGroupType(Long.valueOf(getGroupType()));
        groupCondition.setOrgId(orgId);
        return DaoFactory.getDao(EMailGroupDao.class).find(groupCondition, connection);
    }

    /**
     * Loads the email pattern for the given email pattern type ID and the language code.
     *
     * @param patternTypeId the email pattern type id
     * @param languageCode the language code
     * @param patName the name of the email pattern
     * @param groupId the id of the email pattern group
     * @param orgId the organization id
     * @throws DatabaseException, if some general error with the database occurred
     * @throws IOException if the template cannot be read
     */
    private static List<EMailPattern> loadPatternTemplates(
        Integer patternTypeId, String languageCode, String patName, Long groupId, @NotNull Long orgId)
        throws IOException, DatabaseException {
        // Get the filename for the email-pattern.
        String patternFileName = getPatternFileName(patternTypeId);

        // A type id that neither subclass maps to a file name cannot be loaded at all.
        if (patternFileName == null) {
            throw new DatabaseException(
                "Cannot load email pattern type. Email pattern filename is null for email pattern type "
                    + patternTypeId + ".");
        }

        // Get the list from the server jar with the default pattern.
        List<SignatureFile> signatureFileList = null;

        // Read the email pattern templates from either a custom layout, if existing.
        AppContext appContext = AppContext.getInstance();
        boolean useCustomLayout = appContext.getOrgLayout(orgId).hasCustomLayout();
        if (useCustomLayout) {
            Logger.info("Load default email pattern for ID '" + patternTypeId + "' and language code '" + languageCode
                + "' for org with ID '" + orgId + "' from custom layout '"
                + appContext.getOrgLayout(orgId).getCustomLayout() + "'.");
        } else {
            Logger.info("Load default email pattern for ID '" + patternTypeId + "' and language code '" + languageCode
                + "' for org with ID '" + orgId + "'.");
        }
        // Get the list from the server jar with the default pattern.
        if (StringUtils.isEmpty(languageCode)) {
            // With no language code, three files are requested. Example: file name
            // "02_lock_secsign_id" gives "emailpattern/pattern/02_lock_secsign_id", the same with
            // "_en", and the same with "_de".
            if (useCustomLayout) {
                signatureFileList = Arrays.asList(appContext.getOrgLayout(orgId).getCustomLayout().loadFiles(
                    "emailpattern/pattern/" + patternFileName,
                    "emailpattern/pattern/" + patternFileName + "_en",
                    "emailpattern/pattern/" + patternFileName + "_de"));
            }

            // ATTENTION: If a layoutDefFile exists for the org ID, use it only for all emails. DO NOT
            // mix them with the emails from the secappserver project.
            if ((! AppContext.getInstance().getServerConfig().isLoadResourceFromGitSourceFolder())
                && CollectionUtils.isEmpty(signatureFileList)) {
                signatureFileList = TemplateResourceLoader
                    .loadResources(
                        orgId, false,
                        "emailpattern/pattern/" + patternFileName,
                        "emailpattern/pattern/" + patternFileName + "_en",
                        "emailpattern/pattern/" + patternFileName + "_de"
                    );
            }
        } else {
            // With a language code only one file is requested, for example "02_lock_secsign_id_de"
            // for "de".
            if (useCustomLayout) {
                signatureFileList = Arrays.asList(appContext.getOrgLayout(orgId).getCustomLayout().loadFiles(
                    "emailpattern/pattern/" + patternFileName + "_" + languageCode));
            }

            // ATTENTION: If a layoutDefFile exists for the org ID, use it only for all emails. DO NOT
            // mix them with the emails from the secappserver project.
            if ((! AppContext.getInstance().getServerConfig().isLoadResourceFromGitSourceFolder())
                && CollectionUtils.isEmpty(signatureFileList)) {
                signatureFileList = TemplateResourceLoader
                    .loadResources(
                        orgId, false,
                        "emailpattern/pattern/" + patternFileName + "_" + languageCode
                    );
            }
        }

        // Load the default-pattern directly from the project folder, if the resourcefile is empty.
        if (CollectionUtils.isEmpty(signatureFileList)) {
            if (AppContext.getInstance().getServerConfig().isLoadResourceFromGitSourceFolder()) {
                Logger.debug("Did not load email pattern for ID '" + patternTypeId + "' from server jar due to " +
                        "'develop.load.resource.from.git.source.folder'. Will check folder '" + patternFolder + "'.");
            } else {
                Logger.warn("Found no default email pattern for ID '" + patternTypeId + "' in server jar. Will check folder '" + patternFolder + "'.");
            }

            if (StringUtils.isEmpty(languageCode)) {
                // If the languagecode is empty, try to get the default template
                signatureFileList = Arrays.asList(ResourceLoader.loadFromFolder(
                        patternFolder,
                        patternFileName,
                        patternFileName
                            + "_en",
                        patternFileName
                            + "_de"));
            } else {
                signatureFileList = Arrays.asList(ResourceLoader
                        .loadFromFolder(patternFolder, patternFileName + "_" + languageCode));
            }
        }

        // All sources came up empty; the type cannot be loaded.
        if (CollectionUtils.isEmpty(signatureFileList)) {
            throw new DatabaseException("Cannot load email pattern. No email body template was found with name '"
                + patternFileName + "' in the server jar.");
        }

        // If the language code is empty, use the default language "en"
        if (StringUtils.isEmpty(languageCode)) {
            // Set after loading, so it only becomes the language of files that have no "=language"
            // line, including an "_de" file without one.
            languageCode = "en";
        }

        // The list of the loaded email pattern.
        List<EMailPattern> emailPatternList = new ArrayList<>();

        // Fill the pattern from the files.
        for (SignatureFile file : signatureFileList) {
            // Template files are decoded as UTF-8; the body is encoded back to UTF-8 below.
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(new ByteArrayInputStream(file.getContent()), StandardCharsets.UTF_8));

            // Read the properties
            String read;

            // The pattern settings
            String emlPatLanguage = languageCode;
            String emlPatSubject = null;
            StringBuilder emlPatBody = new StringBuilder();
            boolean emlPatHtml = false;
            boolean bodyStarted = false;
            // Header lines "=language", "=format" and "=subject" are read only before the "=body"
            // line; other header lines are ignored. After "=body" every line is body text,
            // including lines that start with "=".
            while ((read = reader.readLine()) != null) {
                // If the body has started, all lines describe the body.
                if (bodyStarted) {
                    // Body lines lose leading and trailing whitespace; a blank line still adds a
                    // line break, so paragraph breaks survive.
                    String trimmed = read.trim();

                    if (!trimmed.isEmpty()) {
                        emlPatBody.append(trimmed);
                    }

                    emlPatBody.append('\n');
                    continue;
                }

                // Get the language from the property.
                if (read.startsWith("=language")) {
                    emlPatLanguage = StringUtils.split(read, '=')[1];
                    continue;
                }

                // Get the format of the template from the property.
                if (read.startsWith("=format")) {
                    Integer value = BooleanUtils.toInteger(StringUtils.split(read, '=')[1]);
                    // HTML only when the format value converts to 2; any other value leaves the
                    // pattern as plain text.
                    emlPatHtml = BooleanUtils.isEqual(value, Integer.valueOf(2));
                    continue;
                }

                // Get the subject of the email from the property
                if (read.startsWith("=subject")) {
                    emlPatSubject = StringUtils.split(read, '=')[1];
                    continue;
                }

                if (read.startsWith("=body")) {
                    // This and the following lines contain the body
                    bodyStarted = true;
                    continue;
                }
            }
            reader.close();

            // Fill the email pattern.
            EMailPattern emailPattern = new EMailPattern();
            emailPattern.setOrgId(orgId);
            emailPattern.setPatternTypeId(patternTypeId);
            emailPattern.setGroupId(groupId);
            emailPattern.setPatternName(patName);
            // Patterns loaded from templates are marked as not customized.
            emailPattern.setCustomized(Boolean.FALSE);

            emailPattern.setPlainText(!emlPatHtml);
            // The language comes from the file's "=language" line, otherwise from the requested
            // code or "en".
            emailPattern.setLanguageId(LanguageDao.getLanguageId(emlPatLanguage));
            emailPattern.setSubject(emlPatSubject);
            emailPattern.setBody(
                StringUtils.normalizeLineBreaks(emlPatBody.toString().trim(), 2).getBytes(StandardCharsets.UTF_8)
            );

            // Add the newly created email pattern to the list
            emailPatternList.add(emailPattern);
        }

        return emailPatternList;
    }

    /**
     * Loads the default email pattern templates for the given pattern type, using the
     * pattern name of the type stored in the database.
     *
     * @param patternTypeId the email pattern type id
     * @param languageCode the language code
     * @param groupId the ID of the group to which the pattern belongs
     * @param orgId the organization id
     * @param connection the database connection to use
     * @throws DatabaseException if the templates cannot be loaded
     */
    private final List<EMailPattern> loadPatternsForType(Integer patternTypeId, String languageCode, Long groupId,
        @NotNull Long orgId, Connection connection) throws DatabaseException, SQLException {
        try {
            EMailPttrnType patternType = findPatternType(patternTypeId, connection);
            // If the type is missing in the database, the templates are still loaded, with a null
            // pattern name.
            String patName = null;
            if (patternType != null) {
                patName = patternType.getPatternName();
            }
            return loadPatternTemplates(patternTypeId, languageCode, patName, groupId, orgId);
        } catch (IOException e1) {
            // IOException is wrapped so callers only handle DatabaseException and SQLException.
            throw new DatabaseException("Could not load email pattern for type id '" + patternTypeId
                + "' and language '" + languageCode + "': " + e1.getMessage(), e1);
        }
    }

    /**
     * Inserts all given email pattern into the database if they not exist already.
     *
     * @param patternGroupId the id of the pattern group
     * @param defaultEmailPatternList the list with the default email pattern
     * @param connection the database connection to use
     * @throws DatabaseException if some general error with the database occurred
     */
    private static void insertPatterns(
        Long patternGroupId, List<EMailPattern> defaultEmailPatternList, Connection connection)
        throws DatabaseException {
        // An empty list is an error here, not a no-op.
        if (CollectionUtils.isEmpty(defaultEmailPatternList)) {
            throw new DatabaseException(
                "Cannot create email pattern. Could not load email pattern from loaded email templates form server jar.");
        }

        // Set the group id to the pattern
        for (EMailPattern pattern : defaultEmailPatternList) {
            // This changes the caller's pattern objects, which checkGroup reuses for the next
            // group.
            pattern.setGroupId(patternGroupId);
        }

        try {
            // Add all new pattern
            DaoFactory.getDao(EMailPatternDao.class).insertAll(defaultEmailPatternList, connection);
        } catch (DaoException daoEx) {
            throw new DatabaseException("Could not insert email pattern: " + daoEx.getMessage(), daoEx);
        } catch (SQLException e) {
            // A duplicate entry counts as already present and is only logged at debug level.
            if (DaoFactory.getDao(EMailPatternDao.class).isDuplicateEntry(e)) {
                Logger.debug("Email pattern already exists");
            } else {
                throw new DatabaseException("Could not insert email pattern: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Inserts all missing pattern to the database from the given list with the loaded default email templates from the server jar.
     *
     * @param dbEmailPatternList the existing email pattern in the database
     * @param patternGroupId the id of the pattern group
     * @param defaultEmailPatternList the list with the default email pattern
     * @param connection the database connection to use
     * @throws DatabaseException if some general error with the database occurred
     */
    private static void insertMissingPatterns(
        List<EMailPattern> dbEmailPatternList, Long patternGroupId,
        List<EMailPattern> defaultEmailPatternList, Connection connection) throws DatabaseException {
        // The patterns of one type share its pattern name, so the existing ones are told apart by their language.
        Set<Long> existingLanguageSet = dbEmailPatternList.stream().map(EMailPattern::getLanguageId).collect(Collectors.toSet());

        // Add all missing new pattern.
        for (EMailPattern pattern : defaultEmailPatternList) {
            if (! existingLanguageSet.contains(pattern.getLanguageId())) {
                pattern.setGroupId(patternGroupId);

                try {
                    DaoFactory.getDao(EMailPatternDao.class).insert(pattern, connection);
                } catch (DaoException daoEx) {
                    throw new DatabaseException("Could not insert email pattern: " + daoEx.getMessage(), daoEx);
                } catch (SQLException e) {
                    // A duplicate is skipped and the remaining patterns are still inserted.
                    if (DaoFactory.getDao(EMailPatternDao.class).isDuplicateEntry(e)) {
                        Logger.debug("Email pattern '" + pattern + "' already exists");
                    } else {
                        throw new DatabaseException("Could not insert email pattern: " + e.getMessage(), e);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // METHODS TO IMPLEMENT
    // -------------------------------------------------------------------------

    /**
     * Gets the name of the default email group.
     *
     * @return the group name
     */
    protected abstract String getGroupName();

    /**
     * Gets the code of the default email group.
     *
     * @return the group code used to identify it as default email group
     */
    protected abstract String getGroupCode();

    /**
     * Gets the email group type.
     *
     * @return the email group type
     */
    public abstract int getGroupType();

    /**
     * Applies the settings of the email group to the given mail settings.
     *
     * @param mailSettings the mail settings to apply the email group settings
     * @return the mail settings that contains the settings of the email group
     */
    protected abstract MailSettings applyGroupSettings(MailSettings mailSettings);

    /**
     * Creates the mail settings for the group.
     *
     * @return the new mail settings
     */
    protected abstract MailSettings createSettings();

    /**
     * Finds the email pattern types that are part of the default email group.
     *
     * @param connection the database connection to use.
     * @return the list of email pattern types that belong to the default group type
     * @throws SQLException when a database error occurred
     * @throws DatabaseException when a database error occurred
     */
    protected List<EMailPttrnType> findPatternTypes(Connection connection)
        throws SQLException, DatabaseException {
        // The pattern type ids in code define which database types belong to this group.
        return findPatternTypesByIds(getPatternTypeIds(), connection);
    }

    /**
     * Gets the IDs of the email pattern types that are part of the group.
     *
     * @return the set with the IDs of the pattern types.
     */
    protected abstract Set<Integer> getPatternTypeIds();

    /**
     * Finds the email pattern types by the given IDs.
     *
     * @param patternTypeIds the list with pattern type IDs
     * @param connection the database connection to use
     * @return the list of email pattern types
     * @throws SQLException if a database error occurs
     * @throws DatabaseException if the condition cannot be built
     */
    protected List<EMailPttrnType> findPatternTypesByIds(
        Collection<Integer> patternTypeIds, Connection connection)
        throws DatabaseException, SQLException {
        // An empty id collection returns an empty list without querying.
        if (CollectionUtils.isEmpty(patternTypeIds)) {
            return Collections.emptyList();
        }

        // use the given list of pattern types to limit the list to return
        EMailPttrnType patternTypeCondition = new EMailPttrnType();
        try {
            patternTypeCondition.addCondition(
                "EMailPttrnTypeId",
                12, patternTypeIds);
        } catch (DaoException e) {
            throw new DatabaseException("Cannot add pattern condition for EMailPttrnTypeId: "
                + e.getMessage(), e);
        }

        return DaoFactory.getDao(EMailPttrnTypeDao.class)
            .find(patternTypeCondition, connection);
    }

    /**
     * Finds the pattern type with the given id.
     *
     * @param patternTypeId the email pattern type id
     * @param connection the database connection to use
     * @return the pattern type that belongs to the id, or <code>null</code> if the type does not exists
     * @throws SQLException if a database error occurs
     */
    protected EMailPttrnType findPatternType(Integer patternTypeId, Connection connection) throws SQLException {
        // A null id returns null without querying.
        if (patternTypeId == null) {
            return null;
        }

        EMailPttrnType patTypeCondition = new EMailPttrnType();
        patTypeCondition.setPatternTypeId(patternTypeId);

        List<EMailPttrnType> patternTypes =
            DaoFactory.getDao(EMailPttrnTypeDao.class).find(patTypeCondition, connection);
        // If several types match, the first one is used.
        return patternTypes.isEmpty() ? null : patternTypes.get(0);
    }

    /**
     * Gets the id of the email group.
     *
     * @return the id of the email group
     * @throws DatabaseException if the email group was not checked and created before
     */
    private final Long getGroupId() throws DatabaseException {
        // Set only by defaultGroupExists or createDefaultGroup, both reached through
        // ensureDefaultGroup.
        if (this.emailGroup == null) {
            throw new DatabaseException("EMail Group is not set. Call checkAndCreateEmailGroup first.");
        }
        return this.emailGroup.getId();
    }

    /**
     * Ensures the existence of the default group in the database.
     * @param orgId the ID of the organization in which to create the group
     * @param connection the database connection to use
     * @throws DatabaseException if any general error with the database occurred
     * @throws SQLException if any SQL error occurred
     */
    protected void ensureDefaultGroup(@NotNull Long orgId, Connection connection) throws DatabaseException, SQLException {
        // Either branch leaves emailGroup set for this org, which getGroupId depends on.
        if (! defaultGroupExists(orgId, connection)) {
            createDefaultGroup(orgId, connection);
        }
    }

    /**
     * Creates the default group for this group-type.
     * @param orgId the ID of the organization for which to create a default group
     * @throws DatabaseException if any general error with the database occurred
     */
    private final void createDefaultGroup(@NotNull Long orgId, Connection connection) throws DatabaseException, SQLException {
        // The message supplier runs only when orgId is null.
        Objects.requireNonNull(orgId, () -> "Cannot create the default email group '" + this.getGroupCode() + "'. OrgId is null.");
        Logger.info("Create default email group '" + this.getGroupCode()
            + "' with type '" + this.getGroupType() + "' in org '" + orgId + "'.");

        // Initialize the state.
        Date now = new Date();

        // Create an email group in the group table
        EMailGroup emailGroup = new EMailGroup();
        emailGroup.setOrgId(orgId);
        emailGroup.setGroupType(Long.valueOf(getGroupType()));
        emailGroup.setCode(getGroupCode());
        emailGroup.setName(getGroupName());
        emailGroup.setDescription("Default EMail Group : " + getGroupName());
        emailGroup.setDefaultGroup(Boolean.TRUE);
        emailGroup.setCreationDate(now);
        emailGroup.setModificationDate(now);

        try {
            DaoFactory.getDao(EMailGroupDao.class).insert(emailGroup, connection);
            // The field is set only after the insert succeeded; a DaoException is wrapped, and an
            // SQLException propagates unchanged.
            this.emailGroup = emailGroup;
        } catch (DaoException daoEx) {
            throw new DatabaseException("Cannot insert default email group '" + this.getGroupCode()
                + "': " + daoEx.getMessage(), daoEx);
        }
    }

    /**
     * Returns true if the default group for this group-type  exists in the database.
     * @param orgId the ID of the organization in which to check the default group existence
     * @return <code>true</code>, if the group exists
     */
    private final boolean defaultGroupExists(@NotNull Long orgId, Connection connection) throws SQLException {
        Objects.requireNonNull(orgId, () -> "Cannot check whether the default email group '" + this.getGroupCode() + "' exists. OrgId is null.");
        Logger.info("Check if default email group '" + this.getGroupCode()
            + "' with type '" + this.getGroupType() + "' exists in org '" + orgId + "'.");

        // Look up the default email group in the group table
        EMailGroup eml = new EMailGroup();
        eml.setOrgId(orgId);
        eml.setGroupType(Long.valueOf(getGroupType()));
        eml.setDefaultGroup(Boolean.TRUE);
        List<EMailGroup> emailGroupList =
            DaoFactory.getDao(EMailGroupDao.class).find(eml, connection);
        // If the default group exists, set it.
        if (!emailGroupList.isEmpty()) {
            // If several default groups exist, the first one is used here, whereas
            // getDefaultEmailGroupId rejects that case.
            this.emailGroup = emailGroupList.get(0);
            Logger.info("Default email group '" + this.getGroupCode()
                + "' with type '" + this.getGroupType() + "' exists in org '" + orgId + "'.");
            return true;
        }

        Logger.warn("Default email group '" + this.getGroupCode()
            + "' with type '" + this.getGroupType() + "' does not exist in org '" + orgId + "'.");

        return false;
    }

    /**
     * Whether the group contains the given pattern type.
     *
     * @param patternTypeId the email pattern type id
     * @return true, if the group contains the pattern type, otherwise false
     */
    private final boolean isPatternType(Integer patternTypeId) {
        // A null type belongs to no group, so getGroupForType(null) throws.
        if (patternTypeId == null) {
            return false;
        }

        Set<Integer> patternTypeIds = getPatternTypeIds();
        return patternTypeIds.contains(patternTypeId);
    }

}
