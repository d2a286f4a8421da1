// Stand-in for PermissionsDispatcher's @NeedsPermission annotation. Marks the method that runs once the listed permissions are granted.
// Marker only: the committed *PermissionsDispatcher classes do the work.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
