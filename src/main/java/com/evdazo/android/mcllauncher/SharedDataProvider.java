package com.evdazo.android.mcllauncher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Exposes the files of the shared directory to other applications.
 */
public class SharedDataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.evdazo.android.shared_data";
    /**
     * Used only by getType; query, insert and delete match URI prefixes by string instead.
     */
    protected UriMatcher uriMatcher;

    public SharedDataProvider() {
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "/list/*", 1);
        uriMatcher.addURI(AUTHORITY, "/file/*", 2);
        // Returning false only reports that initialisation did not complete; the matcher is set up
        // either way.
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        File file = null;
        Cursor cursor = null;
        // Example: ".../file/com.example.app/docs/a.txt" gives package "com.example.app" and
        // relative path "docs/a.txt".
        if (uri.toString().startsWith("content://" + AUTHORITY + "/file/")) {
            String filePath = uri.toString().substring(("content://" + AUTHORITY + "/file/").length());
            // Rejects a path without any "/" (index -1) or one starting with "/" (index 0), since
            // either leaves no package segment.
            if (filePath.indexOf("/") < 1)
                // bad path
                return null;
            String packageName = filePath.substring(0, filePath.indexOf("/"));
            filePath = filePath.substring(filePath.indexOf("/") + 1);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                String path = MclEngineProxyHelper.resolvePathOrAlias("<SHARED>/" + filePath);
                file = new File(path);
            } else {
                file = new File(FileUtils.getMCLExternalSharedDirectory(), filePath);
            }
            // prevent going out of the shared directory
            if (!isInAsubDirOfShared(file))
                return null;

            // we can't do anything with a directory
            if (file.isDirectory())
                return null;

            Uri fileUri = null;
            // For a missing file, the cursor still has the "uri" column but no rows, telling the
            // caller nothing exists at that path.
            if (file.exists()) {
                fileUri = FileProvider.getUriForFile(MclAndroidApplication.getAppContext(), SharedFileProvider.AUTHORITY, file);
                // The grant goes to the package named in the URI, not to the calling app.
                MclAndroidApplication.getAppContext().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            cursor = new MatrixCursor(new String[]{"uri"});
            if (fileUri != null) {
                ((MatrixCursor) cursor).addRow(new String[]{fileUri.toString()});
            }
        } else if (uri.toString().startsWith("content://" + AUTHORITY + "/list/")) {
            String path;
            // A bare ".../list/" lists the shared root.
            if (uri.toString().length() > ("content://" + AUTHORITY + "/list/").length()) {
                path = uri.toString().substring(("content://" + AUTHORITY + "/list/").length());
            } else {
                path = "*";
            }
            String dir = path.contains("/") ? path.substring(0, path.lastIndexOf("/")) : "";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                String path2 = MclEngineProxyHelper.resolvePathOrAlias("<SHARED>/" + dir);
                file = new File(path2);
            } else {
                if (dir.length() == 0) {
                    file = FileUtils.getMCLExternalSharedDirectory();
                } else {
                    file = new File(FileUtils.getMCLExternalSharedDirectory(), dir);
                }
            }
            // prevent going out of the shared directory
            if (!isInAsubDirOfShared(file))
                return null;

            // we can't list a file
            if (!file.isDirectory())
                return null;
            // Directories get a trailing "/" so callers can tell them apart from files; a null
            // result from listFiles yields an empty cursor.
            File[] files = file.listFiles();
            cursor = new MatrixCursor(new String[]{"filename"});
            if (files != null && files.length > 0) {
                for (File theFile : files) {
                    if (theFile.isDirectory())
                        ((MatrixCursor) cursor).addRow(new String[]{theFile.getName() + "/"});
                    else
                        ((MatrixCursor) cursor).addRow(new String[]{theFile.getName()});
                }
            }
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Use the UriMatcher to determine the type of URI
        int uriType = uriMatcher.match(uri);

        // Return a MIME type corresponding to the URI type
        switch (uriType) {
            // Codes 1 and 2 are the ones registered in onCreate for list and file URIs.
            case 1: // Directory URI
                return "vnd.android.cursor.dir/shared_files";
            case 2: // File URI
                return "vnd.android.cursor.item/shared_file";
            default:
                Log.e("MclDroidJava", "Unsupported URI: " + uri);
                return null;
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Uri returnUri = null;
        if (uri.toString().startsWith("content://" + AUTHORITY + "/file/")) {
            String filePath = uri.toString().substring(("content://" + AUTHORITY + "/file/").length());
            if (filePath.indexOf("/") < 1)
                // bad path
                return null;
            // Unlike query, the relative path is named dir here, but it is the target file path
            // after the package segment.
            String dir = filePath.substring(filePath.indexOf("/") + 1);
            String packageName = filePath.substring(0, filePath.indexOf("/"));
            File file;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                String path2 = MclEngineProxyHelper.resolvePathOrAlias("<SHARED>/" + dir);
                file = new File(path2);
            } else {
                file = new File(FileUtils.getMCLExternalSharedDirectory(), dir);
            }
            // prevent going out of the shared directory
            if (!isInAsubDirOfShared(file))
                return null;
            // Check if the file exists
            if (!file.exists()) {
                try {
                    // Missing parent directories are created first; a failed mkdirs or
                    // createNewFile aborts with null.
                    if (file.getParentFile() != null && file.getParentFile().exists() == false && !file.getParentFile().mkdirs()) {
                        Log.e("MCLDJ", "Fail to create parent directory for " + dir);
                        return null;
                    } else if (!file.createNewFile()) {
                        Log.e("MCLDJ", "Fail to create file " + dir);
                        return null;
                    }
                } catch (IOException e) {
                    Log.e("MCLDJ", e.getMessage(), e);
                    return null;
                }
            }

            if (file.exists()) {
                // Write the content to the file
                try (OutputStream os = new FileOutputStream(file)) {
                    // Replaces the whole file with the bytes stored under the "data" key.
                    os.write(values.getAsByteArray("data")); // Assuming data is stored as a byte array
                } catch (IOException e) {
                    Log.e("MCLDJ", e.getMessage(), e);
                    return null;
                }
                // Above Q a FileProvider content URI granted to the named package is returned;
                // older versions return a plain file URI without any grant.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    returnUri = FileProvider.getUriForFile(MclAndroidApplication.getAppContext(), SharedFileProvider.AUTHORITY, file);
                    MclAndroidApplication.getAppContext().grantUriPermission(packageName, returnUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    returnUri = Uri.fromFile(file);
                }
            }
        }
        return returnUri;
    }

    private boolean isInAsubDirOfShared(File file) {
        if (file == null)
            return false;
        // prevent going out of the shared directory
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            File sharedPath = new File(MclEngineProxyHelper.resolvePathOrAlias("<SHARED>"));
            try {
                // Canonical paths resolve ".." and symbolic links, and the added separator stops a
                // sibling such as "/x/shared2" from matching the root "/x/shared". The root itself
                // also passes, since both sides gain the same separator.
                if (!(file.getCanonicalPath() + File.separator).startsWith(sharedPath.getCanonicalPath() + File.separator))
                    return false;
            } catch (IOException e) {
                return false;
            }
        } else {
            File sharedDir = FileUtils.getMCLExternalSharedDirectory();
            try {
                if (!(file.getCanonicalPath() + File.separator).startsWith(sharedDir.getCanonicalPath() + File.separator))
                    return false;
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Returns 1 only when the file existed and was removed, otherwise 0, including for bad
        // paths.
        int ret = 0;
        if (uri.toString().startsWith("content://" + AUTHORITY + "/file/")) {
            String filePath = uri.toString().substring(("content://" + AUTHORITY + "/file/").length());
            if (filePath.indexOf("/") < 1)
                // bad path
                return 0;
            filePath = filePath.substring(filePath.indexOf("/") + 1);
            File file = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                String path2 = MclEngineProxyHelper.resolvePathOrAlias("<SHARED>/" + filePath);
                file = new File(path2);
            } else {
                file = new File(FileUtils.getMCLExternalSharedDirectory(), filePath);
            }
            // prevent going out of the shared directory
            if (!isInAsubDirOfShared(file))
                return 0;
            if (file.exists() && file.delete())
                ret = 1;
        }
        return ret;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Updates are not supported; callers always get 0 rows.
        return 0;
    }
}
