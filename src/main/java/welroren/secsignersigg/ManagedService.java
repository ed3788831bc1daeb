/*
 * Marks a class for the component container with two required members, server and scope, which
 * stay readable at runtime.
 */
package welroren.secsignersigg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Registers a class with the component container. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ManagedService {

   ServerType server();

   ScopeType scope();
}
