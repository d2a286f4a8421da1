// Stand-in for PermissionsDispatcher's @OnShowRationale annotation. Marks the method that explains the listed permissions before they are requested.
// Marker only: the committed *PermissionsDispatcher classes do the work.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
    String[] value();
}
