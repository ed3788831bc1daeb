package welroren.secsignersigg;

/** One match of the KI server's classification: a stored document or template and its distance. */
public class ClassificationResult {

   private Long documentEmbeddingId;
   private Double distance;
   private String documentType;
   private Long docClassTemplateId;

   public Long getDocumentEmbeddingId() {
      return documentEmbeddingId;
   }

   public void setDocumentEmbeddingId(Long documentEmbeddingId) {
      this.documentEmbeddingId = documentEmbeddingId;
   }

   public Double getDistance() {
      return distance;
   }

   public void setDistance(Double distance) {
      this.distance = distance;
   }

   public String getDocumentType() {
      return documentType;
   }

   public void setDocumentType(String documentType) {
      this.documentType = documentType;
   }

   public Long getDocClassTemplateId() {
      return docClassTemplateId;
   }

   public void setDocClassTemplateId(Long docClassTemplateId) {
      this.docClassTemplateId = docClassTemplateId;
   }

   /** The stored document's embedding id with its distance. */
   public CachedImage<Long, Double> toCachedImage() {
      return CachedImage.of(documentEmbeddingId, distance);
   }
}
