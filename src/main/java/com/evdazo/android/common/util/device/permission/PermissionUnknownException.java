/*
 * Checked exception raised when a parameter name matches no Permission constant.
 */
package com.evdazo.android.common.util.device.permission;

class PermissionUnknownException extends Exception {
    PermissionUnknownException(String msg) {
        super(msg);
    }
}
