/*
 * Stand-in for the ESSC SDK's permission requests (see essclib.esscpermission.AndPermission).
 */
package essclib.esscpermission;

public interface Action<T> {
    void onAction(T data);
}
