/*
 * Requests Android runtime permissions for the Permission groups an app needs and runs code once
 * they are granted. The groups needed come from boolean engine parameters named
 * "Android.permission." plus each group's parameter name, and for requestRequiredPermissionsAndRun
 * also from the FEATURES section of the app's properties. Every request uses one request code, and
 * results must be passed to onRequestPermissionResults, which runs and removes the Runnable stored
 * under each granted permission. A shared preference set records which groups
 * requestRequiredPermissions has already asked for, so they are not asked for again.
 */
package com.evdazo.android.common.util.device.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.MclProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermissionManager {
    private static final String TAG = "PermissionManager";

    /**
     * Sent with every request from this class; onRequestPermissionResults ignores any other code.
     */
    private static final int REQUEST_CODE = 101;
    private static final String SECTION_PARAMETER_SERVICE = "Android.permission.";

    private static final String SHARED_PREF_PERMISSION_MANAGER = "permission_manager";
    private static final String SHARED_PREF_KEY_ALREADY_REQUESTED_PERMISSIONS = "HAVE_PERMISSIONS_BEEN_REQUESTED";

    private static final String FEATURE_VOICE= "VOICE";
    private static final String FEATURE_SCANNER= "SCANNER";

    private static final String SECTION_APPLICATION_MANIFEST = "FEATURES";

    /**
     * Keyed by platform permission name with one Runnable per name, so registering again for a
     * name replaces the earlier Runnable.
     */
    private final Map<String, Runnable> callbacks = new HashMap<>();

    private static PermissionManager INSTANCE = null;

    private PermissionManager() {

    }

    /**
     * Creates the single instance on first use; the callbacks map lives in it, so registration and
     * result handling must go through the same instance.
     */
    public static PermissionManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new PermissionManager();

        return INSTANCE;
    }

    /**
     * Asks, in one system request, for every API-available group whose parameter is true and that
     * has never been asked for, then saves the updated set. For example, with
     * "Android.permission.camera" true and camera not stored, the camera permission is requested
     * and "camera" is stored, so later calls skip it whatever the user answered. No Runnable is
     * registered here.
     */
    public void requestRequiredPermissions(Activity activity) {
        Set<Permission> alreadyRequestedPermissions = getAlreadyRequestedPermissions(activity);
        Set<String> pendingUris = new HashSet<>();

        for (Permission p : Permission.getAllPermissions()) {
            boolean permRequired = MclEngineProxy.GetParameterService()
                    .GetAsBool(SECTION_PARAMETER_SERVICE + p.getMclParameterName(), false);

            if (permRequired && !alreadyRequestedPermissions.contains(p)) {
                String[] uris = p.getPermissionUris();
                pendingUris.addAll(Arrays.asList(uris));
                alreadyRequestedPermissions.add(p);
            }
        }

        if (!pendingUris.isEmpty())
            ActivityCompat.requestPermissions(activity, pendingUris.toArray(new String[0]), REQUEST_CODE);

        // Written even when nothing new was requested, in which case it rewrites the same set.
        setAlreadyRequestedPermissions(activity, alreadyRequestedPermissions);
    }

    public void requestRequiredPermissionsAndRun(Activity activity, IApplicationInfo appInfo, Runnable run) {
        Set<Permission> targetPermissions = new HashSet<>();

        // Collect Features section permission.
        Set<Permission> featurePermissions = new HashSet<>();
        MclProperties manifestProps = appInfo.getMclProperties();
        for (String s : manifestProps.getSectionKeys(SECTION_APPLICATION_MANIFEST)) {
            // A key enables a feature only when its value is "Y", in any case.
            if (manifestProps.get(SECTION_APPLICATION_MANIFEST, s).equalsIgnoreCase("Y")) {
                try {
                    if (FEATURE_VOICE.equalsIgnoreCase(s)) {
                        featurePermissions.add(Permission.MICROPHONE);
                    } else if (activity.getPackageName().contains(".gen") && FEATURE_SCANNER.equalsIgnoreCase(s)) {
                        featurePermissions.add(Permission.CAMERA);
                    } else {
                        featurePermissions.add(Permission.fromParameterName(s));
                    }
                } catch (PermissionUnknownException e) {
                    Log.d(TAG, String.format("Unknown parameter %s under %s section in _.inf", s,
                            SECTION_APPLICATION_MANIFEST));
                }
            }
        }

        // Collect permissions required by App parameter here.
        for (Permission p : Permission.getAllPermissions()) {
            boolean permRequired = MclEngineProxy.GetParameterService()
                    .GetAsBool(SECTION_PARAMETER_SERVICE + p.getMclParameterName(), false);

            // whether the permission group is enabled in feature section
            boolean featureRequired = featurePermissions.contains(p);

            // Constants below their minimum SDK level never reach this loop, so a feature flag
            // cannot add them.
            if (permRequired || featureRequired)
                targetPermissions.add(p);
        }

        requestPermissionsAndRun(activity, targetPermissions, run);
    }

    /**
     * Assumes grantResults runs parallel to permissions. A granted permission runs and removes its
     * Runnable; a denied one is only logged, and its Runnable stays registered for a later grant.
     */
    public void onRequestPermissionResults(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];

                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    Log.e(TAG, String.format("Permission %s has been denied.", permission));
                } else if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    if (callbacks.containsKey(permission)) {
                        Runnable r = callbacks.get(permission);
                        if (r != null)
                            r.run();
                        callbacks.remove(permission);
                    }
                }
            }
        }
    }

    /**
     * Does not ask the system; when the permission is missing, run waits until some later result
     * under REQUEST_CODE reports that permission granted.
     */
    public void checkPermissionAndRun(Context ctx, String permission, Runnable run) {
        if (checkPermission(ctx, permission)) {
            run.run();
        } else {
            setOnPermissionGrantedCallback(permission, run);
        }
    }

    /**
     * Runs immediately when every permission is already held; otherwise it requests all the
     * platform names and registers the same guarded callback under each name.
     */
    public void requestPermissionsAndRun(Activity activity, Set<Permission> permissions, Runnable run) {
        if (checkPermissions(activity, permissions)) {
            run.run();
        } else {
            Set<String> uris = new HashSet<>();
            for (Permission p : permissions) {
                uris.addAll(Arrays.asList(p.getPermissionUris()));
            }

            ActivityCompat.requestPermissions(activity, uris.toArray(new String[0]), REQUEST_CODE);
            // Shared by every callback of this call so run happens at most once, on the first
            // granted result after which all groups are held. With camera and microphone, granting
            // camera alone does nothing, and granting microphone then runs it.
            final boolean[] done = {false};
            for (String uri : uris) {
                setOnPermissionGrantedCallback(uri, () -> {
                    if (!done[0] && checkPermissions(activity, permissions)) {
                        done[0] = true;
                        run.run();
                    }
                });
            }
        }
    }

    public static boolean checkPermission(Context ctx, String permissionUri) {
        return ContextCompat.checkSelfPermission(ctx, permissionUri)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any platform permission not granted makes the result false; an empty set, or groups with no
     * URIs, give true.
     */
    static boolean checkPermissions(Context ctx, Set<Permission> permissions) {
        boolean rtn = true;
        for (Permission p : permissions) {
            String[] uris = p.getPermissionUris();
            for (String uri : uris) {
                if (!checkPermission(ctx, uri)) {
                    rtn = false;
                    break;
                }
            }

        }

        return rtn;
    }

    private void setOnPermissionGrantedCallback(String permissionUri, Runnable run) {
        callbacks.put(permissionUri, run);
    }

    /**
     * Stored values are parameter names; names matching no constant are logged and skipped. The
     * result is a new set, so callers can add to it without changing the stored one.
     */
    private Set<Permission> getAlreadyRequestedPermissions(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_PERMISSION_MANAGER,
                Context.MODE_PRIVATE);
        Set<String> permParams = sp.getStringSet(SHARED_PREF_KEY_ALREADY_REQUESTED_PERMISSIONS,
                new HashSet<>());

        Set<Permission> rtn = new HashSet<>();
        for (String param : permParams) {
            try {
                Permission p = Permission.fromParameterName(param);
                rtn.add(p);
            } catch (PermissionUnknownException e) {
                Log.e(TAG, "Shared preference might be corrupted.");
            }
        }

        return rtn;
    }

    /**
     * Replaces the whole stored set, saving asynchronously through apply.
     */
    private void setAlreadyRequestedPermissions(Context ctx, Set<Permission> permissions) {
        SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_PERMISSION_MANAGER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();

        Set<String> permParams = new HashSet<>();
        for (Permission p : permissions) {
            permParams.add(p.getMclParameterName());
        }

        spEditor.putStringSet(SHARED_PREF_KEY_ALREADY_REQUESTED_PERMISSIONS, permParams);
        spEditor.apply();
    }

    /**
     * Tries to grant every available permission to the app itself; returns false as soon as one grant fails.
     */
    public boolean selfGrantAllPermissions(Context context) {
        // Covers only groups available on the running SDK level, with their URIs as resolved by
        // getPermissionUris.
        for (Permission p : Permission.getAllPermissions()) {
            for (String permissionUri : p.getPermissionUris()) {
                if (!AbstractAppManager.getManager().grantPermission(context, context.getPackageName(), permissionUri)) return false;
            }
        }
        return true;
    }
}
