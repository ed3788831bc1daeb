package welroren.secsignersigg;

/**
 * Creates a DAO by its class: through its constructor (AppContext, ReaderOptions) with the
 * program's AppContext and default options, or else its no-argument constructor.
 */
public final class DaoFactory {

   private DaoFactory() {
   }

   public static <D> D getDao(Class<D> type) {
      try {
         try {
            return type.getConstructor(AppContext.class, ReaderOptions.class)
                  .newInstance(AppContext.getInstance(), new ReaderOptions());
         } catch (NoSuchMethodException e) {
            return type.getConstructor().newInstance();
         }
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException("Cannot create DAO " + type.getName(), e);
      }
   }

   public static <D> D get(Class<D> type) {
      return getDao(type);
   }
}
