// Stand-in for PermissionsDispatcher's @OnPermissionDenied annotation. Marks the method that runs when the listed permissions are denied.
// Marker only: the committed *PermissionsDispatcher classes do the work.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    String[] value();
}
