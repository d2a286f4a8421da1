// Stand-in for PermissionsDispatcher's @RuntimePermissions annotation: marks a class that has a
// *PermissionsDispatcher companion (here committed by hand, since no annotation processing runs).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
