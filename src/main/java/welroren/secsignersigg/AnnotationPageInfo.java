package welroren.secsignersigg;

/** The page a signature annotation goes on, with its index. */
public class AnnotationPageInfo {
   private Integer pageIndex;
   private PdfPage page;

   public Integer getPageIndex() {
      return pageIndex;
   }

   public void setPageIndex(int pageIndex) {
      this.pageIndex = pageIndex;
   }

   public PdfPage getPage() {
      return page;
   }

   public void setPage(PdfPage page) {
      this.page = page;
   }
}
