/*
 * Receives the outcome of a BaseActivity permission request: all granted, some denied, or
 * rationale cancelled.
 */
package com.netease.iplay.base;

import java.util.List;

public interface PermissionCallback {

    void onGranted();

    void onDenied(List<String> successPermissions);

    void onCancel();

}
