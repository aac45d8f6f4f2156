/*
 * Finds authentication config files ending in .mauth in two folders reported by the engine and
 * registers each one with the OAuth, SSH or FTP manager chosen by its auth_type value. Files from
 * the prf subfolder of the "<SYS>" location are processed before those from the "<PRF>" location.
 */
package com.evdazo.android.comm;

import android.app.Activity;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.comm.ftp.FtpConfigManager;
import com.evdazo.android.comm.openid.OpenIDManager;
import com.evdazo.android.comm.ssh.SshConfigManager;
import com.evdazo.android.common.util.MclProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MauthLoader {

	public final static String PRF_FILE_EXTENSION = ".mauth";
	
	public static void init(Activity activity){
		List<File> prfList = scanPreferenceDirectories();
		for(File f : prfList){
			// A null value here marks a file that could not be opened; it is logged below as an
			// invalid configuration.
			MclProperties conf = null;
			try {
				conf = new MclProperties(new FileInputStream(f));		
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(conf != null){
				String authType = conf.get("auth", "auth_type");
				// The comparisons call equals on the constants, so a null authType matches no
				// branch and is logged as unsupported.
				if("oauth20".equals(authType)){
					OpenIDManager.registerConfig(activity,f);
				}else if("ssh".equals(authType)){
					// Strips the extension, so "office.mauth" becomes the name "office". OAuth
					// configs are registered with the File itself instead of a name.
					String configName = f.getName().substring(0, f.getName().length() - PRF_FILE_EXTENSION.length());
					SshConfigManager.registerConfig(configName, conf);
				}else if("ftp".equals(authType)){
					String configName = f.getName().substring(0, f.getName().length() - PRF_FILE_EXTENSION.length());
				    FtpConfigManager.registerConfig(configName, conf); 
				}else{
					Log.e("MCLDJ-MauthLoader", "AuthType "+authType+" not supported");
				}
			}else{
				Log.e("MCLDJ-MauthLoader", "Invalid configuration file "+f.getName());
			}
		}
	}
	
	private static List<File> scanPreferenceDirectories(){
		//native prf folder
		String sysPrfPath = MclEngineProxy.GetFileLocation("<SYS>");
		File prfNativeDir = new File(sysPrfPath, "prf");
		//java prf folder
		File prfJavaDir = new File(MclEngineProxy.GetFileLocation("<PRF>"));
		List<File> foundFiles = new ArrayList<File>();
		
		//iterate files
		if(prfNativeDir.exists() && prfNativeDir.canRead() && prfNativeDir.listFiles() != null){
			File[] prfFileList = prfNativeDir.listFiles();
			for(File prfFile : prfFileList){
				if(prfFile.getName().endsWith(PRF_FILE_EXTENSION) ){
					foundFiles.add(prfFile);
				}
			}
		}
		
		//iterate files
		if(prfJavaDir.exists() && prfJavaDir.canRead() && prfJavaDir.listFiles() != null){
			File[] prfFileList = prfJavaDir.listFiles();
			for(File prfFile : prfFileList){
				if(prfFile.getName().endsWith(PRF_FILE_EXTENSION) ){
					foundFiles.add(prfFile);
				}
			}
		}		
		return foundFiles;
	}

}
