// Stand-in for PermissionsDispatcher's PermissionRequest: handed to an @OnShowRationale method so
// the user's answer can go on with the request or drop it.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
