/*
 * Resolves a root directory for the application's data and builds the rest of its layout under
 * that root. The root is read from shared preferences or, if none is stored, taken from the
 * app-private "files" dir or the external files dir. A stored path containing "engine" is
 * rewritten to "agent", and selected files are copied across. The apps, sysapps, install and named
 * subdirectories are derived from the root, with ".engine" rewritten to ".agent" when the package
 * name contains ".engine". Bitmaps are loaded from application directories or assets, optionally
 * through path-keyed caches. Alias names in angle brackets add rotate/flip transforms, and display
 * types choose downsampling or cropping. Directory getters fill static fields lazily, and
 * clearSavedLocation resets only the root, apps and install fields. The file also provides
 * recursive delete, asset copy, file reading, file copy with a length check, and building URIs for
 * sharing files.
 */
package com.evdazo.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.ImageDisplayType;
import com.evdazo.intent.Const;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * file utils.
 */
public class FileUtils {
   /**
    * Mcl Root Directory.
    */
   static private File _mclBaseDirectory;

   /**
    * Mcl Root/Apps Directory.
    */
   static private File _mclAppDir;
   /**
    * Mcl Root/SysApps Directory.
    */
   static private File _mclSysAppDir;
   /**
    * Name of the subdirectory under the root that getMCLInstallDirectory resolves and caches.
    */
   static public final String MCL_INSTALL_DIR = "install";
   static public final String MCL_BACKGROUND_APPS_DIR = "backgroundapps";
   /**
    * Read only when no root is stored in preferences: true picks the app-private "files" dir from
    * getDir, false the external files dir. Set it before the first getMclBaseDirectory call,
    * because that call caches the root and later changes have no effect until clearSavedLocation.
    */
   static public boolean USE_INTERNAL_STORAGE_FOR_APP_DATA = false;
   /**
    * Mcl Root/Install Directory.
    */
   static private File _mclInstallDir;

   /**
    * Mcl Root/Shared Directory.
    */
   static private File _mclSharedDir;
   
   /**
    * Mcl Root/Sd Directory.
    */
   static private File _mclSdDir;
   
   /**
    * Mcl Root/Music Directory.
    */
   static private File _mclMusicDir;
   
   /**
    * Mcl Root/Video Directory.
    */
   static private File _mclVideoDir;
   
   /**
    * Mcl Root/Pictures Directory.
    */
   static private File _mclPicturesDir;

   /**
    * The application and input rules directory.
    */
   static public final String MCL_APP_DIR = "apps";

   /**
    * System app directory name.
    */
   static public final String MCL_SYS_APP_DIR = "sysapps";

   /**
    * Shared directory name.
    */
   static public final String MCL_INTERNAL_SHARED_DIR = "shared";

   /**
    * SD directory name.
    */
   static public final String MCL_INTERNAL_SD_DIR = "sd";

   /**
    * Music directory name.
    */
   static public final String MCL_INTERNAL_MUSIC_DIR = "music";

   /**
    * Video directory name.
    */
   static public final String MCL_INTERNAL_VIDEO_DIR = "video";

   /**
    * Pictures directory name.
    */
   static public final String MCL_INTERNAL_PICTURES_DIR = "pictures";

   /**
    * Whether a system app is running.
    */
   static public boolean IS_SYSTEM_APP_RUNNING = false;

    /**
     * Cache bitmap.
     */
    private static Map<String, Bitmap> appBitmapCache = new HashMap<>();

    /**
     * cache scaled up bitmaps
     */
    private static Map<String, Bitmap> scaledAppBitmapCache = new HashMap<>();
    /**
     * While the engine proxy is started, MclEngineProxy.GetFileLocation resolves fullPath and
     * appName is ignored. Otherwise fullPath is joined to the app's directory, which sits under
     * sysapps or apps depending on IS_SYSTEM_APP_RUNNING. For example, app "foo" and "img/a.png"
     * give root/apps/foo/img/a.png.
     */
    public static File getApplicationFile(final String appName, final String fullPath) {
        File destFile;
        if (MclEngineProxyHelper.getInstance().isStarted()) {
            destFile = new File(MclEngineProxy.GetFileLocation(fullPath));
        } else {
            destFile = new File(FileUtils.getAppDirectory(appName), fullPath);
        }
        return destFile;
    }

    /**
     * Migrates data from the old root to the new one by walking only the old root's top-level
     * entries. Plain files are copied when missing or older at the destination. Among
     * subdirectories only "filebox" (its inbox) and "admin/scripts/enterprise.ini" are carried
     * over; the others are skipped. Each failed copy is logged and the loop continues with the
     * next entry.
     */
    private static void copyDataFromEngineToAgent(String mclBaseDirectoryFromPrefs,
                                                  String newMclBaseDir) {
        File engineDir = new File(mclBaseDirectoryFromPrefs);
        File agentDir = new File(newMclBaseDir);
        // listFiles returns null when the path is not a readable directory, so the null check
        // keeps the loop from running on a missing or unreadable old root.
        if (engineDir.exists() && engineDir.listFiles() != null && engineDir.listFiles().length > 0) {
            for (File child : engineDir.listFiles()) {
                if (child.isDirectory()) {
                    if (child.getName().equals("filebox")) {
                        Log.d("MclDroidJava-MclRoot", "restore filebox content");
                        copyFileboxContent(child,
                                new File(agentDir, "filebox"));
                    }
                    if (child.getName().equals("admin")) {
                        copyEnterpriseIni(new File(child, "scripts"),
                                new File(new File(agentDir, "admin"),
                                        "scripts"));
                    }
                } else {
                    File currentFile = new File(agentDir, child.getName());
                    // Copies only when the destination is absent or strictly older. For example,
                    // source mtime 2000 and destination 1000 copies, while equal times skip the
                    // file.
                    if (!currentFile.exists() ||
                            currentFile.lastModified() < child.lastModified()) {
                        try {
                            // preserveFileDate true gives the copy the source's mtime, so a repeat
                            // migration sees equal times and skips the file.
                            FileUtils.copyFileToDirectory(child, agentDir, true);
                        } catch (IOException e) {
                            Log.e("MclDroidJava", "error on recovery for file " + child.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies enterprise.ini from srcDir into destDir only if the source exists and the destination
     * is missing or older; a copy failure is logged and swallowed.
     */
    private static void copyEnterpriseIni(File srcDir, File destDir) {
        File fromFile = new File(srcDir, "enterprise.ini");
        if (!fromFile.exists())
            return;
        File toFile = new File(destDir, "enterprise.ini");
        if (!toFile.exists() || fromFile.lastModified() > toFile.lastModified()) {
            try {
                FileUtils.copyFileToDirectory(fromFile, destDir, true);
            } catch (IOException e) {
                Log.e("MclDroidJava", "error on recovery for file " + "enterprise.ini");
            }
        }
    }

    /**
     * Copies nothing unless the old filebox directory has entries and its inbox exists with at
     * least one entry. The whole inbox tree then goes through commons-io copyDirectory with dates
     * preserved, so existing same-named files at the destination are overwritten.
     */
    private static void copyFileboxContent(File engineDir, File agentDir) {
        if (engineDir.listFiles() == null
                || engineDir.listFiles().length == 0) {
            return;
        }
        File sourceDir = new File(engineDir, "inbox");
        if (!sourceDir.exists())
            return;
        File[] files = sourceDir.listFiles();
        if (files != null && files.length != 0) {
            File destDir = new File(agentDir, "inbox");
            try {
                org.apache.commons.io.FileUtils.copyDirectory(sourceDir, destDir, true);
            } catch (IOException e) {
                Log.e("MclDroidJava", "error on recovery for " + "filebox/inbox");
            }
        }
    }


    /**
     * Get the root of the MCL File System.
     * @return The MCL root directory.
     */
   public static File getMclBaseDirectory() {
      // A cached root is returned without reading preferences again; only clearSavedLocation nulls
      // this field.
      if (_mclBaseDirectory != null) {
         return _mclBaseDirectory;
      }
      String mclBaseDirectoryFromPrefs = getMclBaseDirectoryPathFromPrefs();
      // Every "engine" in the stored path becomes "agent", for example ".../com.x.engine/files" to
      // ".../com.x.agent/files". The data copy runs before the new path is stored, so the
      // preference is rewritten even if some copies failed.
      if (mclBaseDirectoryFromPrefs != null &&
              mclBaseDirectoryFromPrefs.indexOf("engine") > -1) {
          String newMclBaseDir = mclBaseDirectoryFromPrefs.replace("engine", "agent");
          copyDataFromEngineToAgent(mclBaseDirectoryFromPrefs, newMclBaseDir);
          mclBaseDirectoryFromPrefs = newMclBaseDir;
          storeMclBaseDirectoryToPrefs(newMclBaseDir);
      }
      // No stored root: pick the default directory. getExternalFilesDir can return null when
      // external storage is unavailable, so _mclBaseDirectory may be null here.
      if (mclBaseDirectoryFromPrefs == null) {
          _mclBaseDirectory = USE_INTERNAL_STORAGE_FOR_APP_DATA?
                  MclAndroidApplication.getAppContext().getDir("files", Context.MODE_PRIVATE):
                  MclAndroidApplication.getAppContext().getExternalFilesDir(null);
          if (USE_INTERNAL_STORAGE_FOR_APP_DATA)
              Log.d("MclDroidJava-MclRoot", "<MCL> is on internal storage :" + _mclBaseDirectory.getAbsolutePath());
          else
              Log.d("MclDroidJava-MclRoot", "<MCL> is on external files dir :" + MclAndroidApplication.getAppContext().getExternalFilesDir(null));
          // Only the stored preference gets the engine-to-agent rewrite; the returned
          // _mclBaseDirectory keeps its original path for this process, and the rewritten value is
          // read back on the next lookup after a restart or clearSavedLocation.
          if (_mclBaseDirectory != null) {
              String path = _mclBaseDirectory.getAbsolutePath();
              if (path.indexOf("engine") > -1)
                  path = path.replace("engine", "agent");
              if (!path.contains(".engine."))
                  FileUtils.storeMclBaseDirectoryToPrefs(path);
          }
          return _mclBaseDirectory;
      } else {
          File dir = USE_INTERNAL_STORAGE_FOR_APP_DATA?
                  MclAndroidApplication.getAppContext().getDir("files", Context.MODE_PRIVATE):
                  MclAndroidApplication.getAppContext().getExternalFilesDir(null);
          // The stored path is used as-is, without checking that it exists or creating it;
          // subdirectory getters create what they need.
          _mclBaseDirectory = new File(mclBaseDirectoryFromPrefs);
      }
      return _mclBaseDirectory;
   }

    /**
     * Nulls the cached root, apps and install fields and removes the key through the default
     * shared preferences from PreferenceManager, returning whether the synchronous commit
     * succeeded. The sysapps, shared, sd, music, video and pictures fields keep their old values.
     */
    public static boolean clearSavedLocation() {
        _mclBaseDirectory = null;
        _mclAppDir = null;
        _mclInstallDir = null;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MclAndroidApplication.getAppContext()).edit();
        editor.remove("mcl.base.directory");
        return editor.commit();
    }


    /**
     * Returns null when the key is absent; otherwise returns the stored string, which may itself
     * be null.
     */
    public static String getMclBaseDirectoryPathFromPrefs() {
        SharedPreferences sharedPreferences = MclSharedPreferences.getMclSharedPreferences();

        if (sharedPreferences.contains("mcl.base.directory") == false) {
            Log.d("MclDroidJava-MclRoot", "mcl.base.directory not in shared prefs");
            return null;
        }

        String mclBaseDirectoryFromPrefs = sharedPreferences.getString("mcl.base.directory", null);

        Log.d("MclDroidJava-MclRoot", "mclBaseDirectoryFromPrefs = " + mclBaseDirectoryFromPrefs);

        return mclBaseDirectoryFromPrefs;
    }


    /**
     * commit writes synchronously and returns false if the write failed; callers here ignore that
     * result.
     */
    public static boolean storeMclBaseDirectoryToPrefs(String newMclBaseDirAbsPath) {

        SharedPreferences.Editor ed = MclSharedPreferences.getMclSharedPreferences().edit();

        ed.putString("mcl.base.directory", newMclBaseDirAbsPath);
        return ed.commit();
    }


   /**
    * Get the root of the MCL Apps directory.
    * @return The Apps directory.
    */
   public static File getMclAppsDirectory() {
      // Unlike the root, the cached apps dir is re-resolved when it no longer exists on disk, so
      // deleting it externally triggers a fresh mkdirs on the next call.
      if (_mclAppDir == null || !_mclAppDir.exists()) {
         File appDir = new File(getMclBaseDirectory(), MCL_APP_DIR);
         
         // if MCLRoot is MCLRoot.engine, we need to workaround to use
         // MCLRoot.agent/apps to store engineinput app and it's rules
         // so that later agent can pickup the input rule
         if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
            // Replaces every ".engine" in the path, for example ".../com.x.engine/files/apps"
            // becomes ".../com.x.agent/files/apps", so an engine process writes into the agent's
            // tree.
            String agentDirPath = appDir.getPath().replace(".engine", ".agent");
            appDir = new File(agentDirPath);
         }
         
         if (!appDir.exists()) {
            appDir.mkdirs();
         }

         // A failed mkdirs is only logged; the missing directory is still cached and returned, and
         // because exists() stays false the next call retries creation.
         if (!appDir.exists()) {
            handleSDCardNotAvailable();
         }
         
         _mclAppDir = appDir;
      }

      return _mclAppDir;
   }

   /**
    * Get the root of the MCL System Apps directory.
    * @return The System Apps directory.
    */
   public static File getMclSysAppsDirectory() {
      // Same resolution as getMclAppsDirectory but under MCL_SYS_APP_DIR and cached in its own
      // field, which clearSavedLocation does not reset.
      if (_mclSysAppDir == null || !_mclSysAppDir.exists()) {
         File sysAppDir = new File(getMclBaseDirectory(), MCL_SYS_APP_DIR);
         
         // if MCLRoot is MCLRoot.engine, we need to workaround to use
         // MCLRoot.agent/sysapps to store engine system apps and it's rules
         // so that later agent can pickup the input rule
         if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
            String agentDirPath = sysAppDir.getPath().replace(".engine", ".agent");
            sysAppDir = new File(agentDirPath);
         }

         if (!sysAppDir.exists()) {
            sysAppDir.mkdirs();
         }
         
         if (!sysAppDir.exists()) {
            handleSDCardNotAvailable();
         }
         
         _mclSysAppDir = sysAppDir;         
      }
      
      return _mclSysAppDir;
   }
   
   /**
   * Log that the SD Card is not available.
   */
   private static void handleSDCardNotAvailable() {
            // Logs at error level with a fresh RuntimeException so the caller's stack trace
            // appears in the log; nothing is thrown and callers carry on with the uncreated path.
            Log.e("MclDroidJava", "SDCard not available.",
                    new RuntimeException("trace me"));
   }

   /**
    * Kills every running process whose name equals procName. Process.killProcess only succeeds for
    * processes the caller is allowed to kill, normally those sharing its uid.
    */
   private static void killApp(String procName) {
      // kill every running process with the given name
      ActivityManager activityManager = (ActivityManager) MclAndroidApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
      for (int i = 0; i < procList.size(); i++) {
         if (procList.get(i).processName.equals(procName)) {
            android.os.Process.killProcess(procList.get(i).pid);
         }
      }
   }
   
   /**
    * Get the root of the MCL File System.
    * @return The MCL root directory.
    */
   public static File getMCLRootDirectory() {
      // Not cached and creates nothing: each call goes through getMclBaseDirectory and then
      // applies the ".engine" to ".agent" path rewrite.
      File mclRootDir = getMclBaseDirectory();

      if (mclRootDir == null) {
         handleSDCardNotAvailable();
      }
      
      // if MCLRoot is MCLRoot.engine, we need to workaround to use
      // MCLRoot.agent/apps to store engineinput app and it's rules
      // so that later agent can pickup the input rule
      if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
         String agentDirPath = mclRootDir.getPath().replace(".engine", ".agent");
         mclRootDir = new File(agentDirPath);
      }

      return mclRootDir;
   }
   
   public static File getMCLInternalDirectory() {
      // getDir creates the app-private directory if needed. The result is not cached and does not
      // depend on preferences or USE_INTERNAL_STORAGE_FOR_APP_DATA.
      File mclInternalDir = MclAndroidApplication.getAppContext().getDir("files", Context.MODE_PRIVATE);

      // if MCLInternal is MCLInternal.engine, we need to workaround to use
      // MCLInternal.agent/apps to store engineinput app and it's rules
      // so that later agent can pickup the input rule
      if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
         String agentDirPath = mclInternalDir.getPath().replace(".engine", ".agent");
         mclInternalDir = new File(agentDirPath);
      }

      return mclInternalDir;
   }

   /**
    * Returns the root of a removable, non-emulated volume, or null if there is none. On API 21+
    * the external files dir path is cut before the first "/Android", for example
    * "/storage/1234-ABCD/Android/data/pkg/files" gives "/storage/1234-ABCD". Below 21 it uses the
    * first readable and writable entry of the colon-separated SECONDARY_STORAGE variable.
    */
   public static File getSDRootDirectory() {
      File SDCardRootDir = null;
      if (Build.VERSION.SDK_INT >= 21) {
         File[] files = MclAndroidApplication.getAppContext().getExternalFilesDirs(null);
         for(File file: files) {
            // getExternalFilesDirs yields null entries for volumes that are not mounted, hence the
            // null check before the storage queries.
            if (file != null && !Environment.isExternalStorageEmulated(file)) {
               if (Environment.isExternalStorageRemovable(file)) {
                  SDCardRootDir = new File(file.getPath().split("/Android")[0]);
                  break;
               }
            }
         }
      } else {
         String strSDCardPath = System.getenv("SECONDARY_STORAGE");
         if (strSDCardPath != null) {
            String[] allSdCards = strSDCardPath.split(":");
            for (String sdCard : allSdCards) {
               File testSdCard = new File(sdCard);
               if (testSdCard.isDirectory() && testSdCard.canRead() && testSdCard.canWrite()) {
                  SDCardRootDir = testSdCard;
                  break;
               }
            }
         }
      }
      return SDCardRootDir;
   }

   /**
    * Unlike getSDRootDirectory, this returns the app-specific files dir on the removable volume,
    * with the ".engine" rewrite applied. Below API 19 it always returns null.
    */
   public static File getSDDirectoryForMCL() {
      File mclExternalFilesDirOnSDPath = null;
      if (Build.VERSION.SDK_INT >= 21) {
         File []files = MclAndroidApplication.getAppContext().getExternalFilesDirs(null);
         for (File file : files) {
            if (file != null && !Environment.isExternalStorageEmulated(file)) {
               if (Environment.isExternalStorageRemovable(file)) {
                  mclExternalFilesDirOnSDPath = file;
                  if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
                     String agentDirPath = mclExternalFilesDirOnSDPath.getPath().replace(".engine", ".agent");
                     mclExternalFilesDirOnSDPath = new File(agentDirPath);
                  }
                  break;
               }
            }
         }
      } else if (Build.VERSION.SDK_INT >= 19) {
         // On API 19 and 20 the per-file storage queries are not available, so the card root is
         // found first and the matching external files dir is picked by path prefix.
         File sdrootdir = getSDRootDirectory();
         if (sdrootdir != null) {
            File[] externalFilesDirs = MclAndroidApplication.getAppContext().getExternalFilesDirs(null);
            for (File mclDir : externalFilesDirs) {
               if (mclDir != null) {
                  if (mclDir.getAbsolutePath().startsWith(sdrootdir.getAbsolutePath())) {
                     mclExternalFilesDirOnSDPath = mclDir;
                     if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
                        String agentDirPath = mclExternalFilesDirOnSDPath.getPath().replace(".engine", ".agent");
                        mclExternalFilesDirOnSDPath = new File(agentDirPath);
                     }
                     break;
                  }
               }
            }
         }
      }
      return mclExternalFilesDirOnSDPath;
   }

   /*
   ** get the MCL install directory, {MCLRoot}/install
   */
   public static File getMCLInstallDirectory() {
      // Cached on the first call and never re-checked for existence, unlike the apps dir;
      // clearSavedLocation nulls it so the next call rebuilds it.
      if (_mclInstallDir == null) {
         File installDir = new File(getMclBaseDirectory(),
                 MCL_INSTALL_DIR);

         if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
            String agentDirPath = installDir.getPath().replace(".engine", ".agent");
            installDir = new File(agentDirPath);
         }

         if (!installDir.exists()) {
            installDir.mkdirs();
         }

         if (!installDir.exists()) {
            handleSDCardNotAvailable();
         }

         _mclInstallDir = installDir;
      }

      return _mclInstallDir;
   }

   public static File getMCLExternalSharedDirectory() {
      // Above Android 10 this returns root/shared through the private helper, which rewrites the
      // path, creates it and does not cache it. On Android 10 and below it returns the shared
      // external storage root.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
         return getMCLInternalDirectory(MCL_INTERNAL_SHARED_DIR);
      else
         return Environment.getExternalStorageDirectory();
   }

   /**
    * Get the directory for use for saving shared items.
    *
    * @return The MCL shared directory.
    */
   public static File getMCLInternalSharedDirectory() {
      // Lazily cached and never re-checked; a deleted directory is not recreated until the process
      // restarts, since clearSavedLocation leaves this field alone.
      if (_mclSharedDir == null) {
         _mclSharedDir = getMCLInternalDirectory(MCL_INTERNAL_SHARED_DIR);
      }

      return _mclSharedDir;
   }
   
   /**
    * Same lazy, uncached-on-reset pattern as the shared directory, for MCL_INTERNAL_SD_DIR.
    */
   public static File getMCLInternalSDDirectory() {
      if (_mclSdDir == null) {
         _mclSdDir = getMCLInternalDirectory(MCL_INTERNAL_SD_DIR);
      }

      return _mclSdDir;
   }
   
   /**
    * Same lazy pattern for MCL_INTERNAL_MUSIC_DIR.
    */
   public static File getMCLInternalMusicDirectory() {
      if (_mclMusicDir == null) {
         _mclMusicDir = getMCLInternalDirectory(MCL_INTERNAL_MUSIC_DIR);
      }

      return _mclMusicDir;
   }
   
   /**
    * Same lazy pattern for MCL_INTERNAL_VIDEO_DIR.
    */
   public static File getMCLInternalVideoDirectory() {
      if (_mclVideoDir == null) {
         _mclVideoDir = getMCLInternalDirectory(MCL_INTERNAL_VIDEO_DIR);
      }

      return _mclVideoDir;
   }
   
   /**
    * Same lazy pattern for MCL_INTERNAL_PICTURES_DIR.
    */
   public static File getMCLInternalPicturesDirectory() {
      if (_mclPicturesDir == null) {
         _mclPicturesDir = getMCLInternalDirectory(MCL_INTERNAL_PICTURES_DIR);
      }

      return _mclPicturesDir;
   }
      
   /**
    * Builds root/dirName, applies the ".engine" to ".agent" rewrite, creates the directory, and
    * returns the path even when creation failed; the failure is only logged.
    */
   private static File getMCLInternalDirectory(String dirName) {
      File destDir = new File(getMclBaseDirectory(), dirName);

      // add support to run engine from under agent
      if (MclAndroidApplication.getAppContext().getPackageName().contains(".engine")) {
         String poweredUpPath = destDir.getPath().replace(".engine", ".agent");
         destDir = new File(poweredUpPath);
      }
      
      if (!destDir.exists()) {
         destDir.mkdirs();
      }
      
      if (!destDir.exists()) {
         handleSDCardNotAvailable();
      }
      
      return destDir;
   }
   
   public static File getAppDirectory(String appName) {
      // The static IS_SYSTEM_APP_RUNNING flag is global, so every app lookup in the process
      // switches between sysapps and apps when it changes.
      File dirToLookDirectory = IS_SYSTEM_APP_RUNNING ? getMclSysAppsDirectory()
              : getMclAppsDirectory();

      return new File(dirToLookDirectory, appName);
   }

   /**
    * Get the MCL application directory.
    * @param appName The name of the application,
    * @return The fully qualified path to the application directory.
    */
   public static String getAppDirectoryPath(String appName) {
      try {
         // getCanonicalPath resolves "." and ".." segments and symbolic links; its checked
         // IOException is rethrown unchecked so callers need no try block.
         return FileUtils.getAppDirectory(appName).getCanonicalPath();
      } catch (IOException x) {
         throw new RuntimeException(x);
      }
   }

   /**
    * Get the MCL Font directory.
    * @return The fully qualified path to the application directory.
    */
   public static String getMclFontDirectoryPath() {
      try {
         // Appends "/fonts" to the canonical root, which carries the engine rewrite; the fonts
         // directory is not created here.
         return FileUtils.getMCLRootDirectory().getCanonicalPath() + "/fonts";
      } catch (IOException x) {
         throw new RuntimeException(x);
      }
   }
   
   /**
    * Get the App Font directory.
    * @return The fully qualified path to the application directory.
    */
   public static String getAppFontDirectoryPath(String appName) {
      try {
         // Same as getMclFontDirectoryPath but under the app's own directory, chosen through
         // IS_SYSTEM_APP_RUNNING.
         return FileUtils.getAppDirectory(appName).getCanonicalPath() + "/fonts";
      } catch (IOException x) {
         throw new RuntimeException(x);
      }
   }

   /**
    * Delete folder recursive.
    * @param filepath Folder file
    */
   public static void deleteFolderOrFile(File filepath) {
      // Deletes depth-first because File.delete fails on a non-empty directory. Each failure is
      // logged and the walk continues, so one undeletable child makes the parent's delete fail and
      // log too. A null listFiles result skips straight to deleting the directory itself.
      if (filepath.isDirectory()) {
         File[] fs = filepath.listFiles();

         if (fs != null) {
            for (File f : fs) {
               if (f.isDirectory()) {
                  deleteFolderOrFile(f);
                  
               } else {
                  safeDelete(f);
               }
            }
         }

         // done removing all children -- remove the parent
         safeDelete(filepath);
      } else { //if it's a simple file
         safeDelete(filepath);
      }
   }
   
   private static void safeDelete(File f) {
      // File.delete reports failure only through its return value, so it is logged instead of
      // thrown.
      if (!f.delete()) {
         Log.e("FileUtils", "Fail to delete "+f.getAbsolutePath());
      }
   }

   public static void deleteDirectoriesInDir(File parentdir, List<String> childDirList) {
      // Child names that do not exist under parentdir are skipped silently.
      for (String childDirName : childDirList) {
         File dir = new File(parentdir, childDirName);

         if (dir.exists()) {
            deleteFolderOrFile(dir);
         }
      }
   }

   /**
    * Remove from cache.
    * @param appName
    * @param fileName
    */
   public static void removeFromCache(String appName, String fileName) {
      // The key must match what getAppBitmap stores: the absolute path lowercased with the English
      // locale. Only appBitmapCache is touched, not the scaled or asset caches. fileName is used
      // as given, so an angle-bracket alias is not resolved here.
      File file = getBitmapFile(appName, fileName);
      String key = file.getAbsolutePath().toLowerCase(Locale.ENGLISH);
      appBitmapCache.remove(key);
   }

   /**
    * Get a bitmap.
    * @param appName the name of the podlet.
    * @param fileName The filename of the image.
    * @return The image.
    */
   public static Bitmap getAppBitmapNoCache(String appName, String fileName) {
      // Zero requested size and no cache, so the file is decoded at full size and the cache is
      // neither read nor written.
      return getAppBitmap(appName, fileName, false);
   }

   /**
    * Get a bitmap.
    * @param appName the name of the podlet.
    * @param fileName The filename of the image.
    * @return The image.
    */
   public static Bitmap getAppBitmap(String appName, String fileName) {
      // Zero requested size with the cache enabled: returns the cached bitmap if present, else
      // decodes at full size and stores it.
      return getAppBitmap(appName, fileName, true);
   }

   private static int[] getImageSize(String path) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // inJustDecodeBounds reads only the header and allocates no pixels. If decoding fails,
      // BitmapFactory leaves outWidth and outHeight at -1.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      int[] res = new int[2];
      res[0] = options.outWidth;
      res[1] = options.outHeight;
      return res;
   }

   /**
    * Compared against BitmapFactory's outMimeType to decide whether BitmapRegionDecoder handles
    * the file.
    */
   private static final String MIME_JPEG = "image/jpeg";
   private static final String MIME_PNG = "image/png";

   private static String getImageMimeType(String path) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      // Null when the format is unknown or the file cannot be read.
      return options.outMimeType;
   }

   /**
    * Builds a matrix from an alias's properties, whose names match case-insensitively; a later
    * property overrides an earlier one. A "rotateflip" value such as "90;H" sets rotation 90 and
    * flip H, and rotation is applied before the flip. A non-numeric rotation throws
    * NumberFormatException, and a rotateflip value without ';' throws
    * ArrayIndexOutOfBoundsException; neither is caught here.
    */
   private static Matrix getMatrixFromAliasName(String aliasName) {
      Matrix matrix = new Matrix();
      String flip = "N";
      int rotation = 0;
      PictureAlias alias = PictureAliasManager.getInstance().findAlias(aliasName);
      if (alias != null) {
         List<PictureAlias.PictureProperties> props = alias.getPropertyList();
         for (PictureAlias.PictureProperties p : props) {
            if (p.getProperty().toLowerCase().equals("rotateflip")) {
               String[] values = p.getValue().split(";");
               rotation = Integer.parseInt(values[0]);
               flip = values[1];
            } else if (p.getProperty().toLowerCase().equals("rotate")) {
               rotation = Integer.parseInt(p.getValue());
            } else if (p.getProperty().toLowerCase().equals("flip")) {
               flip = p.getValue();
            }
         }
      }
      if (rotation != 0) {
         matrix.postRotate(rotation);
      }
      String tflip = flip.toUpperCase();
      // Flip letters are case-insensitive; "HV" and "VH" both mirror both axes, and any other
      // unknown value leaves the matrix unflipped.
      if (!tflip.equals("N")) {
         if (tflip.equals("H")) {
            matrix.postScale(-1,1);
         } else if (tflip.equals("V")) {
            matrix.postScale(1,-1);
         } else if (tflip.equals("HV") || tflip.equals("VH")) {
            matrix.postScale(-1,-1);
         }
      }

      return matrix;
   }
   private static String  getFilenameFromAlias(String aliasName) {
      PictureAlias alias = PictureAliasManager.getInstance().findAlias(aliasName);
      // Null for an unknown alias; the callers then log "filename == null" and return null, except
      // when the package or app name is null, where getAssetBitmap(null) also returns null.
      if (alias == null) return null;
      return alias.getFilePath();
   }
   /**
    * Loads a bitmap sized for an object box. An angle-bracket path is first resolved to a file
    * plus a rotate/flip matrix. A null packageName loads an asset with the cache and skips the
    * matrix. Images larger than the box on either axis are decoded according to displayType;
    * smaller ones are decoded at full size. Either way the result goes through
    * dimension.scaleBitmapToScreen, and the alias matrix is applied last.
    */
   public static Bitmap getAppBitmap(String packageName, String path, ImageDisplayType displayType, int objectWidth, int objectHeight, AppDimension dimension) {
      Matrix matrix = new Matrix();
      if (path.startsWith("<") && path.endsWith(">")) {
         matrix = getMatrixFromAliasName(path);
         path = getFilenameFromAlias(path);
      }
      if (packageName == null) {
         return getAssetBitmap(path,true);
      }
      if (path == null) {
         Log.i("MclDroidJava", "Bitmap not found : filename == null");
         return null;
      }
      Bitmap bitmap = null;
      File file = getBitmapFile(packageName, path);
      try {
                  int[] dim = getImageSize(file.getAbsolutePath());
            int imageWidth = dim[0];
            int imageHeight = dim[1];


            // For example, an 800x600 image in a 400x300 box takes the displayType branch, while a
            // 300x200 image falls to the full-size decode in the else branch.
            if (imageWidth > objectWidth || imageHeight > objectHeight) {
               if (displayType == ImageDisplayType.NINE) {
                  // NINE decodes the whole file without sampling, so the full image size is kept
                  // before screen scaling.
                  FileInputStream fileInputStream = new FileInputStream(file);
                  bitmap = buildBitmap(fileInputStream);
               } else {
                  String filePath = file.getAbsolutePath();
                  if (displayType == ImageDisplayType.F) {
                     BitmapFactory.Options options = new BitmapFactory.Options();
                     options.outHeight = objectHeight;
                     options.outWidth = objectWidth;
                     // F samples by the larger ratio: 800x600 into 400x300 gives max(2, 2) = 2, or
                     // 400x300 pixels. BitmapFactory rounds a sample size that is not a power of
                     // two down to one, and treats values of 1 or less as 1.
                     options.inSampleSize = Math.max(imageHeight / objectHeight, imageWidth / objectWidth);
                     bitmap = BitmapFactory.decodeFile(filePath,options);
                  } else if (displayType == ImageDisplayType.S) {
                     BitmapFactory.Options options = new BitmapFactory.Options();
                     // S fits the box: 1000x600 into 400x300 gives factor min(0.5, 0.4) = 0.4 and
                     // inSampleSize (int)(2.5) = 2, so the decode is 500x300 before screen
                     // scaling.
                     float factor = Math.min(objectHeight/(float)imageHeight,objectWidth/(float)imageWidth);
                     float outHeight = (float)imageHeight*factor;
                     float outWidth = (float)imageWidth*factor;
                     options.outHeight = (int)outHeight;
                     options.outWidth = (int)outWidth;
                     options.inSampleSize = (int)(1.0f/factor);
                     bitmap = BitmapFactory.decodeFile(filePath,options);
                  } else if (displayType == ImageDisplayType.C || displayType == ImageDisplayType.ONE) {
                     // C and ONE cut a region from JPEG or PNG files, centered for C and from the
                     // top-left corner for ONE; other formats are decoded whole.
                     String mimeType=getImageMimeType(filePath);
                     // only use the BitmapRegionDecoder for JPEG and PNG images larger than the object
                     if ((MIME_JPEG.equals(mimeType)  || MIME_PNG.equals(mimeType))
                             && (objectWidth < imageWidth || objectHeight < imageHeight)) {
                        bitmap = getCroppedBitmap(objectWidth,objectHeight,imageWidth,imageHeight,filePath,displayType == ImageDisplayType.C);
                     } else {
                        bitmap = BitmapFactory.decodeFile(filePath);
                     }
                  } else if (displayType == ImageDisplayType.T) {
                     try {
                        // T always centers the crop. If the region decoder throws IOException, for
                        // example on an unsupported format, it falls back to the same max-ratio
                        // sampling as F.
                        bitmap = getCroppedBitmap(objectWidth, objectHeight, imageWidth, imageHeight, filePath, true);
                     } catch (IOException e) {
                        Log.e("MCL", "Couldn't decode centered BMP");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.outHeight = objectHeight;
                        options.outWidth = objectWidth;
                        options.inSampleSize = Math.max(imageHeight / objectHeight, imageWidth / objectWidth);
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                     }
                  }
               }

                     bitmap = dimension.scaleBitmapToScreen(bitmap);

            } else {
               FileInputStream fileInputStream = new FileInputStream(file);
               bitmap = dimension.scaleBitmapToScreen(buildBitmap(fileInputStream));
            }
      } catch (FileNotFoundException e) {
         // Reached when a FileInputStream cannot open the file, which happens only on the NINE and
         // small-image paths. The same path is then tried as an asset.
         bitmap = getAssetBitmap(path,true);
         if (bitmap == null) {
            Log.i("MclDroidJava", "Bitmap not found : " + path);
            return null;
         }
      } catch (IOException e) {
         // thrown when the region decoder in getCroppedBitmap fails
         if (bitmap == null) {
            // If a bitmap was already produced before the exception, execution continues to the
            // matrix step below instead of returning null.
            Log.i("MclDroidJava", "Error while loading bitmap : " + path, e);
            return null;
         }
      }
      if (bitmap == null) return null;
      // Applies the alias rotation or flip; a new Bitmap is created with those transforms, and
      // filtering is off.
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
   }

   /**
    * Decodes in two passes: a bounds-only pass reads the size, then a second stream decodes the
    * pixels. When both target sizes are smaller than the image, a power-of-two sample is chosen
    * that keeps both axes at or above the target, and that result is returned without appDimension
    * scaling. Otherwise the full image goes through appDimension.scaleBitmapToScreen. Any
    * exception is logged and gives null.
    */
   public static Bitmap scaleBitmapToScreen(String appName, String bitmapName,
                                            AppDimension appDimension) {
      File bitmapFile = getBitmapFile(appName, bitmapName);

      if (bitmapFile != null && bitmapFile.exists()) {
         try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fileInputStream = new FileInputStream(bitmapFile);

            try {
               BitmapFactory.decodeStream(fileInputStream,null, options);
            } finally {
               fileInputStream.close();
            }

            int newWidth = appDimension.getScaledWidth(options.outWidth, options.outWidth);
            int newHeight = appDimension.getScaledHeight(options.outHeight, options.outHeight);
            BitmapFactory.Options options2 = null;

            if (newWidth < options.outWidth && newHeight < options.outHeight) {
               options2 = new BitmapFactory.Options();
               int scale = 1;

               // For a 1600x1200 image with target 500x300: 800 >= 500 and 600 >= 300 doubles
               // scale to 2, then 400 >= 500 fails, so scale stays 2 and the decode is 800x600.
               while (options.outWidth / scale / 2 >= newWidth &&
                       options.outHeight / scale / 2 >= newHeight) {
                  scale = scale * 2;
               }

               options2.inSampleSize = scale;
            }

            // A second stream is opened because the first was consumed and closed by the bounds
            // pass.
            FileInputStream fis = new FileInputStream(bitmapFile);

            try {
               Bitmap resultBitmap = BitmapFactory.decodeStream(fis, null, options2);

               if (options2 == null) {
                  resultBitmap = appDimension.scaleBitmapToScreen(resultBitmap);
               }

               return resultBitmap;
            } finally {
               fis.close();
            }

         } catch (Exception e) {
            Log.e("MclDroidJava", "Cannot extract picture !", e);
            return null;
         }
      } else {
         Log.e("MclDroidJava", "Bitmap not found. appName=" + appName
                 + " filename=" + bitmapName);
          return null;
      }
   }

   /**
    * Cuts a region of at most desired size. Centered, an 800x600 image at 400x300 gives
    * Rect(200,150,600,450). With an odd difference, 801 wide at 400 gives startW 200 and stopW
    * 601, one pixel more than requested. Uncentered, the region starts at (0,0) and ends at the
    * smaller of desired and image size. The sample size uses integer division, so 400/800 = 0,
    * which BitmapFactory treats as 1.
    */
   private static Bitmap getCroppedBitmap(int desiredWidth, int desiredHeight, int imageWidth, int imageHeight,String fn,boolean center) throws IOException {
      int startW;
      int stopW;
      int startH;
      int stopH;
      if (center) {
         // center x
         if (desiredWidth < imageWidth) {
            startW = (imageWidth - desiredWidth) / 2;
            stopW = imageWidth - startW;
         } else {
            startW = 0;
            stopW = imageWidth;
         }
         // center y
         if (desiredHeight < imageHeight) {
            startH = (imageHeight - desiredHeight) / 2;
            stopH = imageHeight - startH;
         } else {
            startH = 0;
            stopH = imageHeight;
         }
      } else { // crop x,y
         // left to right
         if (desiredWidth < imageWidth) {
            stopW = desiredWidth;
         } else {
            stopW = imageWidth;
         }
         // top to bottom
         if (desiredHeight < imageHeight) {
            stopH = desiredHeight;
         } else {
            stopH = imageHeight;
         }
         startW = 0;
         startH = 0;
      }

      // newInstance throws IOException for formats the region decoder cannot read; that is why
      // callers limit C and ONE to JPEG and PNG and why T catches it.
      BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(fn,false);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.outHeight = stopH - startH;
      options.outWidth = stopW - startW;
      options.inSampleSize = Math.min(desiredHeight / imageHeight, desiredWidth / imageWidth);
      return decoder.decodeRegion(new Rect(startW,startH,stopW,stopH),options);

   }


   /**
    * Get a bitmap.
    * @param appName the name of the podlet.
    * @param fileName The filename of the image.
    * @param useCache Whether to use cached images.
    * @return The image.
    */
   public static Bitmap getAppBitmap(String appName, String fileName, boolean useCache) {
      // Zero sizes select the unsampled decode in the five-argument overload.
      return getAppBitmap(appName,fileName,useCache,0,0);
   }

   /**
    * Get a bitmap.
    * @param appName the name of the podlet.
    * @param fileName The filename of the image.
    * @param useCache Whether to use cached images.
    * @param requestedWidth desired width in pixels
    * @param requestedHeight desired height in pixels
    * @return the image.
    */
   public static Bitmap getAppBitmap(String appName, String fileName, boolean useCache, int requestedWidth, int requestedHeight) {
      // The cache stores the bitmap before the alias transform and is keyed only by lowercased
      // absolute path, not by requested size. A bitmap first cached at one size is therefore
      // returned for any later size. The alias matrix is reapplied on every call, building a new
      // Bitmap each time.
      Matrix matrix = new Matrix();
      if (fileName.startsWith("<") && fileName.endsWith(">")) {
         matrix = getMatrixFromAliasName(fileName);
         fileName = getFilenameFromAlias(fileName);
      }
      if (appName == null) {
         return getAssetBitmap(fileName,useCache);
      }
      if (fileName == null) {
         Log.i("MclDroidJava", "Bitmap not found : filename == null");
         return null;
      }
      File file = getBitmapFile(appName, fileName);

      Bitmap bitmap = null;

      if (useCache) {
         bitmap = appBitmapCache.get(file.getAbsolutePath().toLowerCase(Locale.ENGLISH));
      }

      if (bitmap == null) {
         FileInputStream fileInputStream;

         try {
            fileInputStream = new FileInputStream(file);
            // Sampling applies only when both sizes are positive; a zero or negative side means
            // full-size decode.
            if ((requestedHeight > 0) && (requestedWidth > 0)) {
               bitmap = buildBitmap(fileInputStream, requestedWidth, requestedHeight);
            } else {
               bitmap = buildBitmap(fileInputStream);
            }

            if (bitmap != null && useCache) {
               appBitmapCache.put(file.getAbsolutePath().toLowerCase(Locale.ENGLISH), bitmap);
            }
         } catch (FileNotFoundException e) {
            // A missing file falls back to an asset of the same name with the same cache flag. An
            // asset hit is cached in the asset cache, not in appBitmapCache.
            bitmap = getAssetBitmap(fileName,useCache);
            if (bitmap == null) {
               Log.i("MclDroidJava", "Bitmap not found : " + fileName);
               return null;
            }
         }

      }
      if (bitmap == null) return null;
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
   }

   /**
    * Loads an explicit file with no alias handling and no asset fallback. It uses the same
    * appBitmapCache and key format, so it shares entries with getAppBitmap(appName, fileName) for
    * the same absolute path.
    */
   public static Bitmap getAppBitmap(File imageFile, boolean useCache) {
      Bitmap bitmap = null;

      if (useCache) {
         bitmap = appBitmapCache.get(imageFile.getAbsolutePath().toLowerCase(Locale.ENGLISH));
      }

      if (bitmap == null) {
         FileInputStream fileInputStream;

         try {
            fileInputStream = new FileInputStream(imageFile);
            bitmap = buildBitmap(fileInputStream);

            if (bitmap != null && useCache) {
               appBitmapCache.put(imageFile.getAbsolutePath().toLowerCase(Locale.ENGLISH), bitmap);
            }
         } catch (FileNotFoundException e) {
            String absPath = imageFile.getPath();
            Log.i("MclDroidJava", "Bitmap not found : " + absPath);
            return null;
         }
      }

      return bitmap;
   }

   /**
    * Uses its own cache so a screen-scaled bitmap never replaces the unscaled entry for the same
    * path in appBitmapCache.
    */
   public static Bitmap getAppBitmapScaled(File imageFile, boolean useCache, AppDimension appDimension) {
      Bitmap bitmap = null;

      if (useCache) {
         bitmap = scaledAppBitmapCache.get(imageFile.getAbsolutePath().toLowerCase(Locale.ENGLISH));
      }

      if (bitmap == null) {
         FileInputStream fileInputStream;

         try {
            fileInputStream = new FileInputStream(imageFile);
            bitmap = appDimension.scaleBitmapToScreen(buildBitmap(fileInputStream));

            if (bitmap != null && useCache) {
               scaledAppBitmapCache.put(imageFile.getAbsolutePath().toLowerCase(Locale.ENGLISH), bitmap);
            }
         } catch (FileNotFoundException e) {
            String absPath = imageFile.getPath();
            Log.i("MclDroidJava", "Bitmap not found : " + absPath);
            return null;
         }
      }

      return bitmap;
   }

   /**
    * Shortcut for getAssetBitmap with the asset cache enabled.
    */
   public static Bitmap getAssetBitmap(String fileName) {
      return getAssetBitmap(fileName, true);
   }

   /**
    * Get the named asset.
    * @param fileName The filename of the image asset.
    * @param useCache Whether to use cached images.
    * @return The image. or null if asset not found
    */
   public static Bitmap getAssetBitmap(String fileName, boolean useCache) {
      Bitmap bitmap = null;
      if (fileName == null) {
         return null;
      }
      if (useCache) {
         // Keyed by the lowercased asset name, so two asset names that differ only in case share
         // one cache entry.
         bitmap = bitmapCache.get(fileName.toLowerCase(Locale.ENGLISH));
      }

      if (bitmap == null) {
         try {
            InputStream is = MclAndroidApplication.getAppContext().getAssets().open(fileName);
            bitmap = buildBitmap(is);
            if (bitmap != null && useCache) {
               bitmapCache.put(fileName.toLowerCase(Locale.ENGLISH), bitmap);
            }
         } catch (IOException e) {
            // Any IOException, including a missing asset, yields null rather than propagating.
            return null;
         }
      }

      return bitmap;
   }

   /**
    * cache
    */
   private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

   /**
    * Get the bitmap file.
    * @param appName The Application name.
    * @param fileName The remote path to the image file.
    * @return The file directly  to image file on the local file system.
    */
   public static File getBitmapFile(String appName, String fileName) {
      // While the proxy is not started, Windows-style names are normalized, for example
      // ".\img\a.png" becomes "img/a.png". When started, the name is passed unchanged to
      // MclEngineProxy.GetFileLocation.
      if (!MclEngineProxyHelper.getInstance().isStarted()) {
         // local lookup: drop a leading ".\" and use forward slashes
         if (fileName.startsWith(".\\")) {
            fileName = fileName.substring(2);
         }
         // The regex "\\\\" matches one literal backslash, so every backslash becomes a forward
         // slash.
         fileName = fileName.replaceAll("\\\\", "/");
      }
      return getApplicationFile(appName, fileName);
   }


   /**
    * Creates a bitmap from the passed in path.
    * @param inputStream The file to create the bitmap from.
    * @return A bitmap.
    */
   public static Bitmap buildBitmap(InputStream inputStream) {
      try {
         // decodeStream returns null for data it cannot decode; the stream is always closed
         // afterwards, so callers must not reuse it.
         return BitmapFactory.decodeStream(inputStream);
      } finally {
         IOUtils.closeQuietly(inputStream);
      }
   }

   /**
    * Creates a bitmap from the passed in path.
    * @param inputStream The file to create the bitmap from.
    * @return A bitmap.
    */
   public static Bitmap buildBitmap(InputStream inputStream, int width, int height) {

      // The stream is read fully into memory so it can be decoded twice, once for bounds and once
      // for pixels, since a general InputStream cannot be rewound. The 2 MB array is only the read
      // chunk, not a size limit. Any exception is logged and gives null, and the input stream is
      // always closed.
      try {
         int nRead;
         byte[] data = new byte[2 * 1024 * 1024];

         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         while ((nRead = inputStream.read(data)) != -1) {
            buffer.write(data, 0, nRead);
         }

         byte[] bitmapData = buffer.toByteArray();
         InputStream inputStream1 = new ByteArrayInputStream(bitmapData);
         InputStream inputStream2 = new ByteArrayInputStream(bitmapData);

         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;

         BitmapFactory.decodeStream(inputStream1, null, options);
         // The sample size comes from the header-only pass. inJustDecodeBounds is then cleared so
         // the second pass allocates pixels.
         options.inSampleSize = calculateInSampleSize(options, width, height);
         options.inJustDecodeBounds = false;

         return BitmapFactory.decodeStream(inputStream2, null, options);
      } catch (Exception e) {
         Log.e("MCL", e.toString());
      } finally {
         IOUtils.closeQuietly(inputStream);
      }

      return null;
   }

   /**
    * Get sample size for scaled down version of bitmap
    * @param options bitmap options
    * @param reqWidth desired width
    * @param reqHeight desired height
    * @return ideal scale factor
    */
   public static int calculateInSampleSize(
           BitmapFactory.Options options, int reqWidth, int reqHeight) {

      // Doubles the sample while both halved sides, divided by the sample, stay above the request.
      // For 4000x3000 with a 500x500 request: 2000 and 1500 give 2, then 1000 and 750 give 4, then
      // 500 > 500 fails. The result is 4, a 1000x750 decode that stays at least as large as the
      // request.
      int height = options.outHeight;
      int width = options.outWidth;
      int inSampleSize = 1;

      if (height > reqHeight || width > reqWidth) {

         final int halfHeight = height / 2;
         final int halfWidth = width / 2;

         while ((halfHeight / inSampleSize) > reqHeight
                 && (halfWidth / inSampleSize) > reqWidth) {
            inSampleSize *= 2;
         }
      }

      return inSampleSize;
   }

   /**
    * Get sample size for scaled down version of bitmap
    * @param options bitmap options
    * @param reqWidth desired size (for square)
    * @return ideal scale factor
    */
   public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
      // Square request: the same reqWidth is used for both width and height.
      return calculateInSampleSize(options, reqWidth, reqWidth);
   }

   /**
    * Copy file from assets.
    * @param filename The emmbedded path of the file.
    * @param dir The destination file or directory.
    */
   public static void copyAsset(String filename,
                                File dir) {
      // Copies an asset file or directory tree to dir. AssetManager.list returns an empty array
      // for a plain file, and also for a missing path, so both go to open. For a missing path open
      // throws, and the IOException is rethrown as RuntimeException. For a directory, dir is
      // created and each entry is copied recursively with "/" joining the asset path.
      InputStream in = null;
      
      try {
         AssetManager assetManager = MclAndroidApplication.getAppContext().getAssets();
         String assets[] = assetManager.list(filename);
         
         if (assets.length == 0) {
            in = assetManager.open(filename);
            
            // the output will always be a file
            dir.getParentFile().mkdirs();
            org.apache.commons.io.FileUtils.copyInputStreamToFile(in, dir);
         } else {
            dir.mkdirs();
            
            for (String asset : assets) {
               copyAsset(filename + "/" + asset, new File(dir, asset));
            }
         }
      } catch (IOException x) {
         throw new RuntimeException(x);
      } finally {
         IOUtils.closeQuietly(in);
      }
   }

   /**
    * Read a file and return a string version of the file.
    * @param configLocation The sting to the file.
    * @param charset the character set.
    * @return The text in the file.
    * @throws IOException Any IO exception will result in this exception.
    */
   public static String stringFromFile(File configLocation,
                                        String charset) throws IOException {
      // Returns an empty string for a null or missing file. Otherwise the whole file is buffered
      // in memory and decoded with the named charset, and an unknown charset name throws
      // UnsupportedEncodingException, which is an IOException.
      String xmlText = "";
      
      if (configLocation != null && configLocation.exists()) {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         FileInputStream fis = new FileInputStream(configLocation);
         IOUtils.copy(fis, baos);
         baos.flush();
         fis.close();
         xmlText = baos.toString(charset);
      }
      
      return xmlText;
   }

   /**
    * Read a file and return its contents as a byte array.
    * @param inputFile The file to be read.
    * @return Byte array representing the file's contents.
    * @throws IOException Any IO exception will result in this exception.
    */
   public static byte[] bytesFromFile(File inputFile) throws IOException {
      // Returns null, not an empty array, for a null or missing file; the whole file is held in
      // memory.
      byte [] resultsAsBytes = null;

      if (inputFile != null && inputFile.exists()) {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         FileInputStream fis = new FileInputStream(inputFile);
         IOUtils.copy(fis, baos);
         baos.flush();
         fis.close();
         resultsAsBytes = baos.toByteArray();
      }

      return resultsAsBytes;
   }

    /**
     * Keeps the source file name. pDestDir is not created here, so if it is missing, opening the
     * output throws FileNotFoundException. A destination that exists but is a file throws
     * IllegalArgumentException.
     */
    public static File copyFileToDirectory(File pSrcFile, File pDestDir, boolean preserveFileDate)
            throws IOException
    {
        Objects.requireNonNull(pDestDir, "Destination must not be null");
        if (pDestDir.exists() && !pDestDir.isDirectory()) {
            throw new IllegalArgumentException("Destination '" + pDestDir + "' is not a directory");
        }
        return doCopyFile(pSrcFile, new File(pDestDir, pSrcFile.getName()), preserveFileDate);
    }

    /**
     * Same checks as the other overload, but the copy is written under pNewName inside pDestDir.
     */
    public static File copyFileToDirectory(File pSrcFile, File pDestDir, String pNewName, boolean preserveFileDate)
            throws IOException
    {
        Objects.requireNonNull(pDestDir, "Destination must not be null");
        if (pDestDir.exists() && !pDestDir.isDirectory()) {
            throw new IllegalArgumentException("Destination '" + pDestDir + "' is not a directory");
        }
        return doCopyFile(pSrcFile, new File(pDestDir, pNewName), preserveFileDate);
    }

    /**
     * No directory check: pDestFile is written directly, and copyStreamToFile rejects it if it is
     * an existing directory.
     */
    public static File copyFileToFile(File pSrcFile, File pDestFile, boolean preserveFileDate) throws IOException
    {
        Objects.requireNonNull(pDestFile, "Destination must not be null");
        return doCopyFile(pSrcFile, pDestFile, preserveFileDate);
    }


    /**
     * An existing destination is truncated and overwritten. After the copy, differing lengths
     * throw IOException and leave the partial destination in place. preserveFileDate copies the
     * source mtime, which the newer-only checks in the migration code depend on.
     */
    private static File doCopyFile(final File pSrcFile, final File pDestFile, boolean preserveFileDate)
            throws IOException
    {
        InputStream is = null;
        try {
            is = new FileInputStream(pSrcFile);
            copyStreamToFile(is, pDestFile);
        } finally {
            IOUtils.closeQuietly(is);
        }
        if (pSrcFile.length() != pDestFile.length()) {
            throw new IOException("Failed to copy full contents from '" + pSrcFile + "' to '" + pDestFile + "'");
        }

        if (preserveFileDate) {
            pDestFile.setLastModified(pSrcFile.lastModified());
        }

        return pDestFile;
    }

    /**
     * Fails if the destination is an existing directory and truncates an existing file. The output
     * is closed here, but pSource is left open, so the caller still owns and must close it.
     */
    public static File copyStreamToFile(final InputStream pSource, final File pDestination) throws IOException
    {
        // does pDestination exists and is a dir? => error
        if (pDestination.exists() && pDestination.isDirectory()) {
            throw new IOException("Destination '" + pDestination + "' exists but is a directory");
        }
        FileOutputStream fos = new FileOutputStream(pDestination);
        try {
            IOUtils.copy(pSource, fos);
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return pDestination;
    }


    /**
     * Copies the file into the public directory and grants read, write and execute to everyone,
     * since the false argument means the permissions are not owner-only. On copy failure it logs
     * and returns the original pPath, so callers always get a usable string.
     */
    public static String getPublicReadableLocation(String pPath)
    {
        File srcFile = new File(pPath);
        File destFile = null;
        try {
            destFile = FileUtils.copyFileToDirectory(srcFile, getPublicReadableDir(), true);
            destFile.setWritable(true, false);
            destFile.setReadable(true, false);
            destFile.setExecutable(true, false);
        } catch (IOException e) {
            Log.e("MclDroidJava", "Fail to copy file to external storage", e);
        }
        return (destFile != null)? destFile.getAbsolutePath() : pPath;
    }

    public static File getPublicReadableDir()
    {
        File possibleDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File androidDefaultDir = new File("/enterprise/usr");

        // Uses the public Downloads directory unless it is missing while "/enterprise/usr" exists
        // as a directory, in which case that directory is used.
        return (!possibleDir.exists() && androidDefaultDir.exists() && androidDefaultDir.isDirectory())? androidDefaultDir : possibleDir;
    }


   public static Uri getSharableUri(String path) {
      if (path == null)
         return null;
      boolean isFileUri = false;
      if (path.toLowerCase().startsWith("file:/")) {
         isFileUri = true;
         path = path.toLowerCase().startsWith("file://") ? path.substring("file://".length()) : path;
         path = path.toLowerCase().startsWith("file:/") ? path.substring("file:/".length()) : path;
      } else if (path.startsWith("/")) {
         isFileUri = true;
      }

      if (isFileUri) {
         // In the engine context the URI comes from the background engine over IPC; a
         // RemoteException is logged and gives null.
         if (Const.isEngineContext()) {
            try {
               return IBackgroundEngineProvider.getIBackgroundEngine(MclAndroidApplication.getAppContext())
                       .getSharableUri(path);
            } catch (RemoteException e) {
               Log.e("MCLDJ", "Fail to share file", e);
               return null;
            }
         } else  {
            File file = new File(path);
            // FileProvider uses the authority packageName + ".provider" and throws
            // IllegalArgumentException when the file lies outside the roots configured for that
            // provider.
            return FileProvider.getUriForFile(MclAndroidApplication.getAppContext(), MclAndroidApplication.getAppContext().getPackageName() + ".provider", file);
         }
      } else
         return Uri.parse(path);
   }
}
