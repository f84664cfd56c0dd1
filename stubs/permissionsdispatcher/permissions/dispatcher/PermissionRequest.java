/* Stand-in for PermissionsDispatcher's PermissionRequest: what a rationale handler answers. */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
