package com.evdazo.android.mcllauncher;

import android.util.Log;

import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class AppLauncherApplicationsConfig {

    public static String APPLICATIONS_PROPERTIES="applications.ini";
    
    private static AppLauncherApplicationsConfig INSTANCE;
    
    public static AppLauncherApplicationsConfig getConfig(){
    	return INSTANCE;
    }
    
    public static synchronized void init(DesktopActivity activity){
       if (INSTANCE==null){
         INSTANCE = new AppLauncherApplicationsConfig();
         INSTANCE.applicationsIniFileWatcher = new ApplicationsIniFileWatcher(FileUtils.getMclAppsDirectory().getAbsolutePath());
       }
    }
    
    private ApplicationsIniFileWatcher applicationsIniFileWatcher;
    
    private MclProperties applicationsProperties;
    
    private Map<String, Integer> applicationsOrder;
    
    private AppLauncherApplicationsConfig(){
    	
    }

	public synchronized void reload(File applicationsFile, DesktopActivity activity) {
		Log.i("MclDroidJava", "Reloading applications.ini config file");
		FileInputStream fis = null;
		applicationsProperties=null;
		if (applicationsFile!=null){
			try {
				fis=new FileInputStream(applicationsFile);
				applicationsProperties = new MclProperties(fis);
			}catch (FileNotFoundException e) {
				Log.i("MclDroidJava","AppLauncher applications config file not found ("+applicationsFile.getAbsolutePath()+")");
			}finally{
				IOUtils.closeQuietly(fis);
			}	
		}
		applicationsOrder=null;
		if (applicationsProperties!=null){
			Set<String> sectionKeys = applicationsProperties.getSectionKeys("APPLICATIONS");
			if (sectionKeys!=null){
				applicationsOrder=new HashMap<String, Integer>();
				for (String key : sectionKeys) {
					try{
						int index= Integer.valueOf(key);
						applicationsOrder.put(applicationsProperties.get("APPLICATIONS", key).toLowerCase(Locale.ENGLISH), index);
				    }catch(NumberFormatException nfe){
				       Log.w("MclDroidJava", "Cannot parse application order in section [APPLICATIONS] for key "+key+". Key is not an Integer !", nfe);
				    }
				}
			}
		}
		if (activity!=null)activity.populateListModel();
	}
	
	public synchronized ApplicationVisibility getApplicationVisibility(String applicationCode){
	    if (applicationsProperties ==null )return ApplicationVisibility.ALWAYS;
		ApplicationVisibility applicationVisibility = ApplicationVisibility.HIDDEN;
		if (applicationsProperties != null){
			String defaultType = applicationsProperties.get("M_Settings","DefaultType"); 
			if (!StringUtil.isEmpty(defaultType)){
				applicationVisibility=ApplicationVisibility.get(defaultType);
				if (applicationVisibility==null)applicationVisibility=ApplicationVisibility.HIDDEN;
			}
		}
		applicationCode=applicationCode.toLowerCase(Locale.ENGLISH);
		ApplicationVisibility appApplicationVisibility = ApplicationVisibility.get(applicationsProperties.get(applicationCode,"Type"));
		if (appApplicationVisibility!=null){
			applicationVisibility=appApplicationVisibility;
		} else if(applicationsOrder!=null && applicationsOrder.containsKey(applicationCode)){
			applicationVisibility=ApplicationVisibility.ALWAYS;
		}
		return applicationVisibility;
	}
	
	public synchronized boolean getApplicationDisableHomeButton(String applicationCode){
		if (applicationsProperties ==null )return false;
		boolean defaultDisabledHomeButton = false;
		if (applicationsProperties !=null){
			String defaultDisabledHomeButtonStr = applicationsProperties.get("M_Settings","DefaultDisabledHomeButton");
			defaultDisabledHomeButton =meansTrue(defaultDisabledHomeButtonStr);
		}
		applicationCode=applicationCode.toLowerCase(Locale.ENGLISH);
		String disableHomeButtonStr = (applicationsProperties == null)?"":applicationsProperties.get(applicationCode,"DisabledHomeButton");
		boolean disableHomeButton = StringUtil.isEmpty(disableHomeButtonStr) ? defaultDisabledHomeButton:
												meansTrue(disableHomeButtonStr);
		return disableHomeButton;
	}
	
	private boolean meansTrue(String value){
		if (StringUtil.isEmpty(value))return false;
		if (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("1")){
			return true;
		}
		return false;
	}
	
	public Comparator<IApplicationInfo> getComparator(){
		return new Comparator<IApplicationInfo>() {
			
			@Override
			public int compare(IApplicationInfo lhs, IApplicationInfo rhs) {
				 if (applicationsOrder!=null){
					 Integer leftOrder = applicationsOrder.get(lhs.getCode().toLowerCase(Locale.ENGLISH));
					 Integer rightOrder = applicationsOrder.get(rhs.getCode().toLowerCase(Locale.ENGLISH));
					 if (leftOrder == null)leftOrder = applicationsOrder.get(lhs.getName().toLowerCase(Locale.ENGLISH));
					 if (rightOrder == null)rightOrder = applicationsOrder.get(rhs.getName().toLowerCase(Locale.ENGLISH));
					
					 if (leftOrder==null && rightOrder==null)return lhs.getName().compareToIgnoreCase(rhs.getName());
					 if (leftOrder==null){
						 return 1;
					 }
					 if (rightOrder==null){
						 return -1;
					 }
					 return leftOrder.compareTo(rightOrder);
					
				}else{
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			}
		};
	}

	public synchronized String getPin(String applicationCode) {
	   return (applicationsProperties == null)?null:applicationsProperties.get(applicationCode,"PIN");
	}

	
	public synchronized void stopWatching(){
	  if (applicationsIniFileWatcher!=null)applicationsIniFileWatcher.stopWatching();
	}
	
	public synchronized void startWatching(DesktopActivity activity){
	  if (applicationsIniFileWatcher!=null)applicationsIniFileWatcher.startWatching(activity);
	}
	
	public synchronized boolean getForceAppExit(String applicationCode){
		if (applicationsProperties!=null){
			applicationCode=applicationCode.toLowerCase(Locale.ENGLISH);
			String forceAppExiStr = applicationsProperties.get(applicationCode,"ForceAppExit");
			if (forceAppExiStr!=null){
				if (forceAppExiStr.equalsIgnoreCase("Y") || forceAppExiStr.equalsIgnoreCase("1"))return true;
				return false;
			}
		}
		return AppLauncherConfig.getConfig().getForceAppExit();
	}
	
	public synchronized boolean getForceLogoffOnExit(String applicationCode){
		if (applicationsProperties!=null){
			applicationCode=applicationCode.toLowerCase(Locale.ENGLISH);
			String forceLogoffOnExitStr = applicationsProperties.get(applicationCode,"ForceLogoffOnExit");
			if (forceLogoffOnExitStr!=null){
				if (forceLogoffOnExitStr.equalsIgnoreCase("Y") || forceLogoffOnExitStr.equalsIgnoreCase("1"))return true;
				return false;
			}
		}
		return AppLauncherConfig.getConfig().getForceLogoffOnExit();
	}

	public synchronized long getForceExitOnIdle(String applicationCode){
		if (applicationsProperties!=null){
			applicationCode=applicationCode.toLowerCase(Locale.ENGLISH);
			String forceExitOnIdleStr = applicationsProperties.get(applicationCode,"ForceExitOnIdle");
			if (forceExitOnIdleStr ==null)return AppLauncherConfig.getConfig().getForceExitOnIdle();
			try{
				final long forceExitOnIdle = Long.valueOf(forceExitOnIdleStr);
				return forceExitOnIdle;
			}catch (Exception e){
				return AppLauncherConfig.getConfig().getForceExitOnIdle();
			}
		}
		return AppLauncherConfig.getConfig().getForceExitOnIdle();
	}
	
}
