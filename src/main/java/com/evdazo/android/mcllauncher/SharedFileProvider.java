package com.evdazo.android.mcllauncher;

import androidx.core.content.FileProvider;

/**
 * Extending {@link FileProvider} to handle "com.evdazo.android.shared"
 * instead of the current application package.
 */
public class SharedFileProvider extends FileProvider {
    /**
     * Authority used by SharedDataProvider when building content URIs for shared files.
     */
    public static final String AUTHORITY = "com.evdazo.android.shared";
}
