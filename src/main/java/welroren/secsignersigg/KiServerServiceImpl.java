/*
 * Connects workflows to an external KI server over HTTP with JSON bodies. Each public method loads
 * the WorkflowConf for the workflow ID and checks both the workflow's KI flag and the global
 * config flag. It then builds a request map with buildDocumentParams, posts it to the workflow's
 * KI URL plus an endpoint path, and parses the JSON reply. Document text is made by fragmenting
 * the file content and joining the fragment texts with spaces. Transport failures surface as
 * IOException and parse failures as JsonParseException; both become ConflictException, as does any
 * error code in a reply.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import welroren.workflow.bo.DocClassTemplate;
import welroren.workflow.bo.DocClassType;
import welroren.workflow.bo.WorkflDocument;
import welroren.workflow.bo.WorkflowConf;

/**
 * Implementation of the {@link KiServerService} interface. This service uploads
 * classification templates, classifies documents, and saves documents to the KI
 * server.
 */

@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class KiServerServiceImpl implements KiServerService {

    @Inject
    private WorkflowConfDao workflowConfDao;

    @Inject
    private DocClassTypeService docClassTypeService;

    @Inject
    private ConfigService configService;

    @Override
    public void uploadClassTemplate(DocClassTemplate docClassTemplate, Long orgWorkflowId)
            throws ConflictException {
        WorkflowConf workflowConf = workflowConfDao.findById(orgWorkflowId);
        // Here the workflow flag must be exactly TRUE, while classifyDocument and saveDocument
        // only stop on FALSE. A null flag therefore skips template upload but still allows
        // classification and saving.
        Boolean workflowUseKi = workflowConf.getKiEnabled();

        if (Boolean.TRUE.equals(workflowUseKi) && configService.getConfig().isKiEnabled()) {
            // The template's name and text are wrapped in a WorkflDocument so they go through the
            // same FileEntry path that uploaded files use.
            final WorkflDocument wdoc = new WorkflDocument();
            wdoc.setName(docClassTemplate.getName());
            wdoc.setText(docClassTemplate.getText());
            // Get DocClassType by ID
            DocClassType docClassType =
                    docClassTypeService.findById(docClassTemplate.getClassTypeId());

            // Templates use the same save endpoint as plain documents. They are told apart only by
            // isClassTemplate TRUE and by the template ID and type name in the body.
            String kiServerUrl = workflowConf.getKiUrl() + "/document/save";
            // Any classification results that come back are discarded; the upload only has to
            // succeed.
            sendDocumentToKi(docClassTemplate.getId(), docClassType, wdoc, kiServerUrl);
        }
    }

    /**
     * Fixes isClassTemplate to TRUE, so this path is only for classification templates.
     */
    private final void sendDocumentToKi(final Long templateId, final DocClassType type,
            final FileEntry document, final String kiServerUrl) throws ConflictException {
        this.postDocumentForTemplate(type, document, Boolean.TRUE, templateId, kiServerUrl);
    }

    @Override
    @Nullable
    public List<ClassificationResult> classifyDocument(FileEntry file, Long orgWorkflowId)
            throws ConflictException {
        WorkflowConf workflowConf = workflowConfDao.findById(orgWorkflowId);
        Boolean workflowUseKi = workflowConf.getKiEnabled();

        // A null workflow flag counts as enabled; only an explicit FALSE or the global switch
        // being off disables KI.
        if (!Boolean.FALSE.equals(workflowUseKi) && configService.getConfig().isKiEnabled()) {
            String kiServerUrl = workflowConf.getKiUrl() + "/document/classify";
            return classifyAt(file, kiServerUrl);
        }
        // Null means KI is disabled. classifyAt also returns null for an empty response, so
        // callers cannot tell the two cases apart.
        return null;
    }

    @Override
    @Nullable
    public Long saveDocument(FileEntry file, Long orgWorkflowId) throws ConflictException {
        WorkflowConf workflowConf = workflowConfDao.findById(orgWorkflowId);
        Boolean workflowUseKi = workflowConf.getKiEnabled();

        if (!Boolean.FALSE.equals(workflowUseKi) && configService.getConfig().isKiEnabled()) {
            String kiServerUrl = workflowConf.getKiUrl() + "/document/save";
            String text =
                    joinWords(TextFragmenter.fragment(file.getContent()));

            try {
                // A plain document is sent with no type, no template ID and isClassTemplate FALSE.
                // The keys are still present with null values.
                Map<String, Object> params = buildDocumentParams(file.getFileName(), text, null,
                        Boolean.FALSE, null);
                String responseJson = sendToKiServer(params, kiServerUrl);
                DocumentVectorResult docVectorResult = parseDocumentVector(responseJson);
                Long documentVectorId = docVectorResult.getDocumentVectorId();

                // The server must return a positive vector ID. For example 0 or -3 raises
                // ConflictException.
                if (documentVectorId <= 0) {
                    throw new ConflictException(
                            "Invalid document vector ID. Vector ID can never be negative. Current value: "
                                    + documentVectorId);
                }

                return docVectorResult.getDocumentVectorId();
            } catch (final IOException ex) {
                throw new ConflictException("Failed to save document to KI server", ex);
            } catch (final JsonParseException ex) {
                throw new ConflictException("Error while parsing the response from the KI server",
                        ex);
            }
        }
        return null;
    }

    /**
     * Sends an HTTP POST request to the KI server with document content.
     *
     * @param type
     *            The {@link welroren.workflow.bo.DocClassType} whose name is
     *            sent as document type.
     * @param content
     *            The document to be sent for saving.
     * @param isClassTemplate
     *            {@code true} if {@code content} is a
     *            {@link welroren.workflow.bo.DocClassTemplate}, otherwise
     *            {@code false}.
     * @param id
     *            The template ID sent as docClassTemplateId.
     * @param kiServerUrl
     *            The URL of the KI server endpoint.
     * @return The classification results, or {@code null} if the response is
     *         empty.
     * @throws ConflictException
     *             If communicating with the KI server or parsing its response
     *             fails.
     */
    @Nullable
    private final List<CachedImage<Long, Double>> postDocumentForTemplate(final DocClassType type,
            final FileEntry content, final Boolean isClassTemplate, final Long id,
            final String kiServerUrl) throws ConflictException {
        // The same text extraction as classifyAt and saveDocument, so templates and documents are
        // compared on equally prepared text.
        String text = joinWords(TextFragmenter.fragment(content.getContent()));
        try {
            final Map<String, Object> params =
                    buildDocumentParams(content.getFileName(), text, type.getName(),
                            isClassTemplate, id);
            final String responseJson = sendToKiServer(params, kiServerUrl);
            // An empty body is read as "no results" and returns null without parsing.
            if (StringUtils.isEmpty(responseJson)) {
                return null;
            }
            final List<ClassificationResult> results = parseClassifications(responseJson);
            // Each parsed classification is converted with ClassificationResult::toCachedImage.
            // The list is returned, but uploadClassTemplate ignores it.
            return results.stream().map(ClassificationResult::toCachedImage)
                    .collect(Collectors.toList());
        } catch (IOException ex) {
            throw new ConflictException("Failed to save document to KI server", ex);
        } catch (JsonParseException ex) {
            throw new ConflictException("Error while parsing the response from the KI server", ex);
        }
    }

    /**
     * Every fragment text is followed by one space, so the result has a trailing space. Fragments
     * "a" and "b" give "a b ", and empty input gives "".
     */
    private static String joinWords(final Iterable<FragmentList> fragmentLists) {
        final StringBuilder builder = new StringBuilder();

        for (final FragmentList fragmentList : fragmentLists) {
            for (final Fragment fragment : fragmentList) {
                builder.append(fragment.getText()).append(' ');
            }
        }

        return builder.toString();
    }

    /**
     * Sends an HTTP POST request to the KI server for document classification.
     *
     * @param document
     *            The document to be classified.
     * @param kiServerUrl
     *            The URL of the classification endpoint.
     * @return The classification results, or {@code null} if the response is
     *         empty.
     * @throws ConflictException
     *             If communicating with the KI server or parsing its response
     *             fails.
     */
    @Nullable
    private final List<ClassificationResult> classifyAt(final FileEntry document,
            final String kiServerUrl) throws ConflictException {
        String text = joinWords(TextFragmenter.fragment(document.getContent()));

        try {
            final Map<String, Object> params =
                    buildDocumentParams(document.getFileName(), text, null, Boolean.FALSE, null);
            final String responseJson = this.sendToKiServer(params, kiServerUrl);
            if (StringUtils.isEmpty(responseJson)) {
                return null;
            }
            return parseClassifications(responseJson);
        } catch (IOException ex) {
            throw new ConflictException("Failed to save document to KI server", ex);
        } catch (JsonParseException ex) {
            throw new ConflictException("Error while parsing the response from the KI server", ex);
        }
    }

    private final String sendToKiServer(final Map<String, Object> params,
            final String kiServerUrl) throws IOException {
        // Only an Accept header is added; the JSON content type is passed separately to the
        // request.
        final Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        try {
            return postJson(kiServerUrl, headers, params);
        } catch (DatabaseException ex) {
            throw new IOException("Error while sending document to KI-Server. "
                    + "Error while processing Document on the KI-Server at:  " + kiServerUrl
                    + "'. Exception: " + ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Sends a POST request with the given body to the specified endpoint.
     *
     * @param endpoint
     *            The URL to send the request to.
     * @return The response.
     * @throws IOException
     *             if an I/O error occurs while creating, executing or
     *             processing the request.
     * @throws DatabaseException
     *             if the request fails.
     */
    @NotNull
    private static String postJson(final String endpoint, final Map<String, String> headers,
            final Map<String, Object> payload) throws IOException, DatabaseException {

        // The parameter map is serialised to JSON and sent as UTF-8 bytes.
        final String json = JsonMapper.toJson(payload);
        final HttpRequest request = new HttpClientRequest(endpoint, "POST", 30, headers,
                json.getBytes(StandardCharsets.UTF_8), "application/json", null, null);
        request.execute();

        final SignatureFile file = request.getResponse(false);
        final String charsetName = file.getCharsetName();
        // The response is decoded with the charset it declares, falling back to UTF-8 when none is
        // given.
        final String responseBody = new String(file.getContent(),
                charsetName != null ? charsetName : "UTF-8");

        Logger.info("KI-Server well known URLs response: " + responseBody);

        return responseBody;
    }

    private static Map<String, Object> buildDocumentParams(final String documentName,
            final String documentText, final String documentType, final Boolean isClassTemplate,
            final Long docuClassTemplateId) {
        // All five keys are always put, even when their values are null, because HashMap accepts
        // null values.
        final Map<String, Object> requestParams = new HashMap<>();

        requestParams.put("documentName", documentName);
        requestParams.put("documentText", documentText);
        requestParams.put("documentType", documentType);
        requestParams.put("isClassTemplate", isClassTemplate);
        requestParams.put("docClassTemplateId", docuClassTemplateId);

        return requestParams;
    }

    @NotNull
    private static List<ClassificationResult> parseClassifications(final String serverResponse)
            throws JsonParseException, ConflictException {
        final JsonObjectNode serverResponseJson = JsonParser.parse(serverResponse);
        // Error codes are checked before the documents list is read, so a failure reply never gets
        // parsed as results.
        checkResponseErrors(serverResponseJson);

        final List<Map<String, Object>> classes = serverResponseJson.getDocuments();
        final List<ClassificationResult> result = new ArrayList<>();
        for (final Map<String, Object> entry : classes) {
            final ClassificationResult c = new ClassificationResult();
            // Each value is cast directly. A number that arrives as another type, or a string ID,
            // fails with ClassCastException and not with ConflictException.
            c.setDocumentEmbeddingId((Long) entry.get("documentEmbeddingId"));
            c.setDistance((Double) entry.get("distance"));
            c.setDocumentType((String) entry.get("documentType"));
            c.setDocClassTemplateId((Long) entry.get("docClassTemplateId"));

            // An entry is rejected only when all four fields are null. An entry carrying only a
            // distance such as 0.4 is kept.
            if (c.getDocumentEmbeddingId() == null && c.getDistance() == null
                    && c.getDocumentType() == null && c.getDocClassTemplateId() == null) {
                throw new ConflictException(
                        "Received null values when fetching classification from KI-Server at: "
                                + serverResponse);
            }
            result.add(c);
        }

        return result;
    }

    @NotNull
    private static DocumentVectorResult parseDocumentVector(final String serverResponse)
            throws JsonParseException, ConflictException {
        final JsonObjectNode serverResponseJson = JsonParser.parse(serverResponse);
        checkResponseErrors(serverResponseJson);

        DocumentVectorResult docuVectorResult = new DocumentVectorResult();
        docuVectorResult.setDocumentId((Long) serverResponseJson.get("documentId"));
        // Unlike documentId, the vector ID is expected as a JSON string and parsed. "42" becomes
        // 42, and a non-numeric string throws NumberFormatException.
        docuVectorResult.setDocumentVectorId(
                Long.valueOf((String) serverResponseJson.get("documentVectorId")));
        docuVectorResult.setDocumentText((String) serverResponseJson.get("documentText"));
        docuVectorResult.setDocumentName((String) serverResponseJson.get("documentName"));
        // documentType is optional in the reply and is set only when present.
        if (serverResponseJson.get("documentType") != null) {
            docuVectorResult.setDocumentType((String) serverResponseJson.get("documentType"));
        }
        return docuVectorResult;
    }

    // check error response. if there's an error code, the request wasn't successful
    private static void checkResponseErrors(final JsonObjectNode serverResponseJson)
            throws ConflictException {

        // Any non-empty "code" marks the reply as failed, whatever the HTTP outcome. A missing or
        // empty code counts as success.
        final String code = (String) serverResponseJson.get("code");
        if (!StringUtils.isEmpty(code)) {
            final String errorMsg = (String) serverResponseJson.get("message");
            throw new ConflictException(String.format("Error from KI server: %s - Code: %s",
                    errorMsg, code));
        }
    }
}
