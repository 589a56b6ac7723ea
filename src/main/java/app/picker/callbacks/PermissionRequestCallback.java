/*
 * Asks the implementer to request the given permissions, with a rationale flag, a message and a
 * HostUtils helper.
 */
package app.picker.callbacks;

import android.content.Context;

import floatwindow.HostUtils;

public interface PermissionRequestCallback {
	void onPermissionRequest(Context context, boolean permissionRequestRationale, String[] permissionArray, String message, HostUtils hostUtils);
}
