/*
 * Builds and wires the registered components through a Request. get resolves the asked type to its
 * single implementation in COMPONENTS and picks a map by that class's scope: the container's
 * shared stateless map or the request's own map. Under that map's lock it creates the instance,
 * stores it and injects it. Injection walks the class and its superclasses and fills each
 * annotated field with the request's connection, its session, the AppContext or the result of a
 * further get, so dependencies are built recursively.
 */
package welroren.secsignersigg;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the registered components and fills their @Inject and @Injected fields by type: the
 * request's Connection, the SessionContext, the AppContext or another registered component (an
 * interface resolves to its one registered implementation). STATELESS components are made once,
 * REQUEST components once per request.
 */
public final class ComponentContainer {

   /** Every component class; each is annotated with one of the five registration annotations. */
   static final List<Class<?>> COMPONENTS = List.of(
         PostProcessor.class,
         ServiceMarkerImpl.class,
         EmptyServiceStub.class,
         ChatbotRepository.class,
         LlmProviderRepository.class,
         PromptRepository.class,
         PromptMessageRepository.class,
         PromptResponseRepository.class,
         PrmptRespMessageRepository.class,
         WorkflDocumentRepository.class,
         LdapGroupChecker.class,
         ScheduleUpdater.class,
         SecSignIdProviderImpl.class,
         SecSignIdRepository.class,
         ExternalUserService.class,
         ExternalUserDao.class,
         PermalinkConfServiceImpl.class,
         SignatureConfigService.class,
         IdpConfigRepository.class,
         ChatbotService.class,
         ChatGenerationService.class,
         LlmProviderService.class,
         EntityHandlerImpl.class,
         KiServerServiceImpl.class,
         DocClassTypeService.class,
         ConfigService.class,
         WorkflowConfDao.class,
         DocVecSigInfoService.class,
         DocVecSigInfoRepository.class,
         DocClassTmpSgnService.class,
         DocClassTmpSgnRepository.class,
         IdProfileService.class,
         ExternalContactService.class,
         AccessService.class,
         SamlIdpConfigService.class,
         OidcIdpConfigService.class);

   private final AppContext appContext;
   /**
    * Shared by every request opened from this container; get holds its lock while creating and
    * injecting.
    */
   private final Map<Class<?>, Object> statelessComponents = new HashMap<>();

   public ComponentContainer(AppContext appContext) {
      this.appContext = appContext;
   }

   /** Starts a request scope with the request's connection and session. */
   public Request openRequest(Connection connection, SessionContext session) {
      return new Request(connection, session);
   }

   /**
    * The first registration annotation found decides; a class with none yields null, and get then
    * treats it as request-scoped because only STATELESS selects the shared map.
    */
   static ScopeType scopeOf(Class<?> type) {
      for (Annotation a : type.getAnnotations()) {
         if (a instanceof ServiceComponent) {
            return ((ServiceComponent) a).scope();
         } else if (a instanceof ServiceDescriptor) {
            return ((ServiceDescriptor) a).scopeType();
         } else if (a instanceof ServiceBean) {
            return ((ServiceBean) a).scope();
         } else if (a instanceof ManagedService) {
            return ((ManagedService) a).scope();
         } else if (a instanceof RepositoryScope) {
            return ((RepositoryScope) a).scopeType();
         }
      }
      return null;
   }

   /**
    * The whole list is checked, so a type matched by two components fails even when only one is
    * wanted; a concrete class also matches any subclass registered in the list.
    */
   static Class<?> implementationOf(Class<?> type) {
      Class<?> found = null;
      for (Class<?> c : COMPONENTS) {
         if (type.isAssignableFrom(c)) {
            if (found != null) {
               throw new IllegalStateException("More than one component implements " + type.getName());
            }
            found = c;
         }
      }
      if (found == null) {
         throw new IllegalStateException("No component implements " + type.getName());
      }
      return found;
   }

   /** One request's components. */
   public final class Request {

      private final Connection connection;
      private final SessionContext session;
      /**
       * Lives only as long as this Request, so REQUEST components are never shared between
       * requests.
       */
      private final Map<Class<?>, Object> requestComponents = new HashMap<>();

      private Request(Connection connection, SessionContext session) {
         this.connection = connection;
         this.session = session;
      }

      /**
       * For example, ConfigService is STATELESS, so the first get from any request creates it and
       * every later request receives that same instance.
       */
      public <T> T get(Class<T> type) {
         Class<?> impl = implementationOf(type);
         Map<Class<?>, Object> scope;
         if (scopeOf(impl) == ScopeType.STATELESS) {
            scope = statelessComponents;
         } else {
            scope = requestComponents;
         }
         // The lock is held through creation and injection, so another thread sees a component
         // only with its fields set; nested gets into the same map re-enter the lock, because Java
         // monitors are reentrant.
         synchronized (scope) {
            Object component = scope.get(impl);
            if (component == null) {
               component = create(impl);
               // The component is stored before injecting, so a dependency that injects this
               // component back receives the stored instance instead of recursing without end.
               scope.put(impl, component);
               inject(component);
            }
            return type.cast(component);
         }
      }

      private Object create(Class<?> impl) {
         try {
            // Each component needs a no-argument constructor; setAccessible lets it be private.
            var constructor = impl.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
         } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create component " + impl.getName(), e);
         }
      }

      private void inject(Object component) {
         for (Class<?> c = component.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
               if (!f.isAnnotationPresent(Inject.class) && !f.isAnnotationPresent(Injected.class)) {
                  continue;
               }
               f.setAccessible(true);
               try {
                  // The field's declared type is what is looked up, so a field typed by an
                  // interface goes through implementationOf.
                  f.set(component, valueFor(f.getType()));
               } catch (IllegalAccessException e) {
                  throw new IllegalStateException("Cannot inject " + f, e);
               }
            }
         }
      }

      /**
       * Only these three exact types are supplied directly; any other type goes to get, which
       * throws IllegalStateException when no registered component matches it.
       */
      private Object valueFor(Class<?> type) {
         if (type == Connection.class) {
            return connection;
         } else if (type == SessionContext.class) {
            return session;
         } else if (type == AppContext.class) {
            return appContext;
         }
         return get(type);
      }
   }
}
