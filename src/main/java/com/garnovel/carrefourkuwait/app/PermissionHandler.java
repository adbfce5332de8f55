package com.garnovel.carrefourkuwait.app;

/**
 * Receives the user's answer to a permission request, one method per outcome.
 */
public interface PermissionHandler {
    /**
     * Called when the user allows the permission.
     */
    void allowPermission();

    /**
     * Called when the user cancels the permission request.
     */
    void cancelPermission();

}
