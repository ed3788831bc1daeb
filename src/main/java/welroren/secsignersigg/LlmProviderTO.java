package welroren.secsignersigg;

/** Transfer object of an LLM provider (welroren.ai.bo.LlmProvider), with its API token. */
public class LlmProviderTO extends TransferObjectMapper {

   private Long id;
   private Long orgId;
   private String model;
   private String baseUrl;
   private String apiToken;
   private Integer timeout;
   private Integer modelType;

   public Long getId() {
      return id;
   }

   public String getModel() {
      return model;
   }

   /** The server's base URL, e.g. http://127.0.0.1:8089/ (the API path is added by the client). */
   public String getBaseUrl() {
      return baseUrl;
   }

   public String getApiToken() {
      return apiToken;
   }

   /** Seconds. */
   public Integer getTimeout() {
      return timeout;
   }

   public Integer getModelType() {
      return modelType;
   }
}
