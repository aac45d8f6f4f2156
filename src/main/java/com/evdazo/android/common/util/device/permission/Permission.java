/*
 * Maps a fixed set of Android permission groups to the parameter names used to configure them, the
 * platform permissions in each group and the lowest SDK level at which each applies.
 * getAllPermissions filters the constants by the running SDK level. getPermissionUris looks each
 * group up in a map rebuilt by getAllPermissionByGroups, where phone permissions join only from
 * Android M onward. Descriptions come from this library's string resources, while label and icon
 * ids come from the platform's PermissionGroupInfo, fetched once per constant and kept in an
 * instance field.
 */
package com.evdazo.android.common.util.device.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.os.Build;
import android.util.Log;

import com.evdazo.android.common.util.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum Permission {
    CAMERA("camera", "android.permission-group.CAMERA", 17),
    EXTERNAL_STORAGE("ext_storage", "android.permission-group.STORAGE", 4),
    PHONE("phone", "android.permission-group.PHONE", 23),
    MICROPHONE("microphone", "android.permission-group.MICROPHONE", 17),
    GPS("gps", "android.permission-group.LOCATION", 1);

    private static final String TAG = Permission.class.getSimpleName();

    /**
     * Enum constants are initialized before these static fields, so GPS.permissionGroupUri and the
     * others already hold their values when the map is filled. Keys are platform permission names
     * and values are the group of the constant that owns them.
     */
    private static final Map<String, String> PERMISSIONS_ALL = new HashMap<String, String>() {{
        put("android.permission.ACCESS_COARSE_LOCATION", GPS.permissionGroupUri);
        put("android.permission.ACCESS_FINE_LOCATION", GPS.permissionGroupUri);
        put("android.permission.CAMERA", CAMERA.permissionGroupUri);
        put("android.permission.WRITE_EXTERNAL_STORAGE", EXTERNAL_STORAGE.permissionGroupUri);
        put("android.permission.READ_EXTERNAL_STORAGE", EXTERNAL_STORAGE.permissionGroupUri);
        put("android.permission.RECORD_AUDIO", MICROPHONE.permissionGroupUri);
    }};

    /**
     * Merged into the lookup only when running on Android M or later, so below M the PHONE group
     * resolves to no permissions.
     */
    private static final Map<String, String> PERMISSIONS_ANDROID_M = new HashMap<String, String>() {{
        put("android.permission.READ_PHONE_STATE", PHONE.permissionGroupUri);
        put("android.permission.CALL_PHONE", PHONE.permissionGroupUri);
    }};

    private final String mclParameterName;
    private final String permissionGroupUri;
    private final int minApiLvl;

    /**
     * Filled lazily by getPermissionGroupInfo and kept for the life of the process; since each
     * enum constant exists once, every caller shares this value.
     */
    private PermissionGroupInfo permissionGroupInfo = null;

    Permission(String mclParameterName, String permissionGroupUri, int minApiLvl) {
        this.mclParameterName = mclParameterName;
        this.permissionGroupUri = permissionGroupUri;
        this.minApiLvl = minApiLvl;
    }

    public String getMclParameterName() {
        return mclParameterName;
    }

    /**
     * Matching ignores case, so "GPS" and "gps" both give GPS. An unmatched name is logged as an
     * error and raised as the checked PermissionUnknownException.
     */
    static Permission fromParameterName(String parameterName) throws PermissionUnknownException {
        for (Permission p : values()) {
            if (p.mclParameterName.equalsIgnoreCase(parameterName))
                return p;
        }

        String msg = String.format("Unknown permission %s", parameterName);
        Log.e(TAG, msg);
        throw new PermissionUnknownException(msg);
    }

    private PermissionGroupInfo getPermissionGroupInfo(Context context) {
        if (permissionGroupInfo == null) {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            try {
                permissionGroupInfo = pm.getPermissionGroupInfo(permissionGroupUri, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                String msg = String.format("Unknown permission group \"%s\"", permissionGroupUri);
                Log.wtf(TAG, msg, e);
                // A missing group is treated as unrecoverable: it is logged with Log.wtf and
                // rethrown unchecked.
                throw new RuntimeException(msg);
            }
        }
        return permissionGroupInfo;
    }

    /**
     * Each of the five groups has its own string. The default branch is only reached for a group
     * with no case here; it asks the platform for a description and falls back to a generic string
     * when that is null.
     */
    public String getDescription(Context context) {
        switch (permissionGroupUri) {
            case "android.permission-group.PHONE":
                return context.getString(R.string.permission_description_phone);
            case "android.permission-group.CAMERA":
                return context.getString(R.string.permission_description_camera);
            case "android.permission-group.MICROPHONE":
                return context.getString(R.string.permission_description_microphone);
            case "android.permission-group.STORAGE":
                return context.getString(R.string.permission_description_storage);
            case "android.permission-group.LOCATION":
                return context.getString(R.string.permission_description_location);
            default:
                CharSequence cs = getPermissionGroupInfo(context).loadDescription(context.getPackageManager());
                if (cs != null)
                    return cs.toString();
                return context.getString(R.string.permission_description_not_found);
        }
    }

    /**
     * Returns a resource id from the platform group info. The first call for a constant does the
     * package manager lookup, which throws if the group is unknown.
     */
    public int getLabelRes(Context context) {
        return getPermissionGroupInfo(context).labelRes;
    }

    public int getIconRes(Context context) {
        return getPermissionGroupInfo(context).icon;
    }

    public boolean isGranted(Context context) {
        return PermissionManager.checkPermissions(context, Collections.singleton(this));
    }

    /**
     * For example, EXTERNAL_STORAGE yields both external-storage permissions in no fixed order,
     * and PHONE below Android M yields an empty array.
     */
    public String[] getPermissionUris() {
        Set<String> rtn = getAllPermissionByGroups().get(permissionGroupUri);
        return rtn == null ? new String[0] : rtn.toArray(new String[0]);
    }

    /**
     * Keeps only constants whose minApiLvl is at most the running SDK level, in declaration order;
     * with SDK_INT 22, PHONE (23) is left out.
     */
    public static Collection<Permission> getAllPermissions() {
        Collection<Permission> rtn = new ArrayList<>();
        for (Permission p : values()) {
            if (Build.VERSION.SDK_INT >= p.minApiLvl)
                rtn.add(p);
        }
        return rtn;
    }

    /**
     * Builds a fresh group-to-permissions map on each call by inverting the permission-to-group
     * maps.
     */
    static Map<String, Set<String>> getAllPermissionByGroups() {
        Map<String, Set<String>> groupPermissionMap = new HashMap<>();
        Map<String, String> allPermissions = new HashMap<>(PERMISSIONS_ALL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            allPermissions.putAll(PERMISSIONS_ANDROID_M);

        for (Map.Entry<String, String> entry : allPermissions.entrySet()) {
            String permission = entry.getKey();
            String group = entry.getValue();

            if (groupPermissionMap.containsKey(group)) {
                Set<String> permissions = groupPermissionMap.get(group);
                if (permissions != null)
                    permissions.add(permission);
            } else {
                Set<String> permissions = new HashSet<>();
                permissions.add(permission);
                groupPermissionMap.put(group, permissions);
            }
        }

        return groupPermissionMap;
    }
}
