package com.evdazo.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evdazo.gui.AppDimension;
import com.evdazo.gui.UIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;

public abstract class AbstractApplicationInfo implements IApplicationInfo {
	protected boolean isOldFormat;
	private final MclProperties mclProperties;
	private final File appDir;
	private final boolean isSystemApp;

	private Bitmap iconBitmap_L = null;
	private Bitmap iconBitmap = null;
	private Bitmap disabledIcon_L = null;
	private Bitmap disabledIcon = null;
	
	
	protected AbstractApplicationInfo(MclProperties mclProperties, File appDir, boolean isOld) {
		this.mclProperties = mclProperties;
		this.appDir = appDir;
		isOldFormat = isOld;
		// Any absolute path containing "sysapps" counts, including a match in a parent directory.
		isSystemApp = appDir.getAbsolutePath().indexOf("sysapps") > -1;
	}

	@Override
	public MclProperties getMclProperties() {
		return mclProperties;
	}
	
	@Override
	public boolean hasFeature(String feature) {
		String val = mclProperties.get("FEATURES", feature);
		if (val == null) {
			return false;
		}
		// Case-insensitive: "yes", "Y" and "yEs" all count, while a missing value or any other
		// value is false.
		return val.toUpperCase().startsWith("Y");
	}

	public final File getAppDir() {
		return appDir;
	}

	@Override
	public String getAppDirName() {
		return appDir.getName();
	}

	@Override
	public String getName() {
		return get("INFO", "Name");
	}

	@Override
	public String getVersion() {
		return get("INFO", "Version");
	}

	/**
	 * @param section name of section to lookup
	 * @param key name of key to be retrieved in that section
	 * @return value stored in the key
	 */
	public String get(String section, String key) {
		return mclProperties.get(section, key);
	}
	
	/**
	 * @return true if app is installed in "sysapps" and false otherwise
	 */
	@Override
	public boolean isSystemApp() {
		return isSystemApp;
	}

	/**
	 * @param section name of section to lookup
	 * @return keys lookup in the given section
	 */
	public Set<String> getSectionKeys(String section) {
		return  mclProperties.getSectionKeys(section);
	}

	/**
	 * Serialize the property.
	 * @return the properties as text
	 */
	public String serialize() {
		return  mclProperties.serialize();
	}

	/**
	 * Stores or creates a new key/value to a given section
	 * @param section target section of the key
	 * @param key name of key to save 
	 * @param value value of the key to save
	 */
	public void put(String section, String key, String value) {
		 mclProperties.put(section,  key, value);
	}

	/**
	 * Valid only for V1 (old) format package.
	 * 
	 * @return path part of the application resources (where to save them).
	 */
	@Override
	public String getApplicationTargetPath() {
		return get("PARAMETERS", "Path");
	}
	/**
	 * Deletes the property named by key in section.
	 * @param section target section of the property
	 * @param key name of key to delete
	 * @return true if key was present prior to the call
	 */
	public boolean remove(String section, String key) {
		return mclProperties.remove(section,  key);
	}

	@Override
	public LinkedHashMap<String, String> getPdkComponents() {
		Set<String> keys = getSectionKeys("COMPONENTS");
		if(keys == null) {
			return null;
		}
		TreeMap<Integer, String> componentsForSort = new TreeMap<Integer, String>();
		for (String key : keys) {
			// The "total" key is skipped whatever its case. Numeric keys are sorted as numbers, so
			// "10" comes after "2". Keys such as "1" and "01" collide, and the one iterated last
			// wins.
			if(key.equalsIgnoreCase("total")){
				// the count entry is not a component
				continue;
			}
			try{
				componentsForSort.put(Integer.valueOf(key), get("COMPONENTS", key));
			} catch(NumberFormatException ex) {
				Log.w("MclDroidJava", "Invalid key in COMPONENTS section: " + key + ". Must be an integer. Ignoring.", ex);
			}
		}
		
		LinkedHashMap<String, String> components = new LinkedHashMap<String, String>();
		for (String component : componentsForSort.values()) {
			int divider = component.indexOf('|');
			// The split is at the first '|', so "a|b|c" gives "a" and "b|c", "|b" gives an empty
			// name, and "a|" is rejected. A repeated name overwrites the earlier value but keeps
			// its first position.
			if(divider > -1 && divider + 1 < component.length()) {
				components.put(component.substring(0, divider), component.substring(divider +1));
			} else {
				Log.w("MclDroidJava", "Invalid value in COMPONENTS section: " + component + ". Must contain a '|' with at least 1 following character. Ignoring.");
			}
		}
		
		return components;
	}

	/**
	 * Given mclProperties, computes the components of the PDK.
	 * 
	 * @param mclProperties the properties holding the components.
	 * @return the map associating PDK component names and their versions.
	 */
	public static LinkedHashMap<String, String> getPdkComponents(MclProperties mclProperties) {
		// Applies the same rules as the instance version above, so a change to one must also be
		// made in the other.
		Set<String> keys = mclProperties.getSectionKeys("COMPONENTS");
		if(keys == null) {
			return null;
		}
		TreeMap<Integer, String> componentsForSort = new TreeMap<Integer, String>();
		for (String key : keys) {
			if(key.equalsIgnoreCase("total")){
				// the count entry is not a component
				continue;
			}
			try{
				componentsForSort.put(Integer.valueOf(key), mclProperties.get("COMPONENTS", key));
			} catch(NumberFormatException ex) {
				Log.w("MclDroidJava", "Invalid key in COMPONENTS section: " + key + ". Must be an integer. Ignoring.", ex);
			}
		}

		LinkedHashMap<String, String> components = new LinkedHashMap<String, String>();
		for (String component : componentsForSort.values()) {
			int divider = component.indexOf('|');
			if(divider > -1 && divider + 1 < component.length()) {
				components.put(component.substring(0, divider), component.substring(divider +1));
			} else {
				Log.w("MclDroidJava", "Invalid value in COMPONENTS section: " + component + ". Must contain a '|' with at least 1 following character. Ignoring.");
			}
		}
		
		return components;
	}

	public String getIconFileName() {
		// Old-format packages keep the icon under INFO, and newer ones under APP_EXEC.
		return get(isOldFormat ? "INFO" : "APP_EXEC", "Icon");
	}
	public String getIconFileName_L() {
		String iconFileName = getIconFileName();
		String iconFileName_L;
		// For example, "icon.png" becomes "icon_L.png", and a name with no dot is returned
		// unchanged.
		if (iconFileName.lastIndexOf(".")>-1)
		{
			//add POST-FIX in the file name
			iconFileName_L = iconFileName.substring(0, iconFileName.lastIndexOf(".")) + "_L" + iconFileName.substring(iconFileName.lastIndexOf("."));
		}
		else
		{
			iconFileName_L = iconFileName;
		}
		
		return iconFileName_L;
	}
	
	@Override
	public Bitmap getIcon(int W ) {
		String iconName = getIconFileName();
		if (iconName == null) {
			return null;
		}
		
		// Once both bitmaps are cached, W is ignored, so a later call with another width gets the
		// bitmaps decoded for the first width. If either bitmap failed to load, all four are
		// rebuilt on every call.
		if ((iconBitmap == null)||(iconBitmap_L == null)) {
			Bitmap[] returnedBitmaps = buildIconBitmaps(W, getAppDir(), getIconFileName(), getIconFileName_L());
			iconBitmap = returnedBitmaps[0];
			iconBitmap_L = returnedBitmaps[1];
			disabledIcon = returnedBitmaps[2];
			disabledIcon_L = returnedBitmaps[3];
		}
		// The logged-in state selects the _L variant.
		if (NamedVariableProvider.isLogged())
			return iconBitmap_L;
		return iconBitmap;
	}
	@Override
	public Bitmap getIconDisabled(int W ) {
		String iconName = getIconFileName();
		if (iconName == null) {
			return null;
		}
		
		// Rebuilds the same four-slot cache as getIcon, so either method fills both the normal and
		// the disabled icons.
		if ((disabledIcon == null)||(disabledIcon_L == null)) {
			Bitmap[] returnedBitmaps = buildIconBitmaps(W, getAppDir(), getIconFileName(), getIconFileName_L());
			iconBitmap = returnedBitmaps[0];
			iconBitmap_L = returnedBitmaps[1];
			disabledIcon = returnedBitmaps[2];
			disabledIcon_L = returnedBitmaps[3];
		}
		if (NamedVariableProvider.isLogged())
			return disabledIcon_L;
		return disabledIcon;
	}


	/**
	 * @param file Image of the app to open
	 * @param W requested width used to compute the sample size, or <= 0 to decode as is
	 * @return Image of the app as a bitmap
	 */
	protected static Bitmap processIconBitmap(File file, int W) {
		Bitmap icon;
		try {
			// Two streams are opened because the bounds-only decode consumes the first one. The
			// second is used for the real decode.
			FileInputStream fis1 = new FileInputStream(file);
			FileInputStream fis2 = new FileInputStream(file);
			

			// A W of 0 or below decodes at full size, with no subsampling.
			if (W> 0)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeStream(fis1, null, options);

				// Calculate inSampleSize
		        options.inSampleSize = FileUtils.calculateInSampleSize(options, W);

		        // Decode bitmap with inSampleSize set
		        options.inJustDecodeBounds = false;
				icon = BitmapFactory.decodeStream(fis2, null, options);
			}
			else
			  icon = BitmapFactory.decodeStream(fis2);
			
			try {
				fis2.close();
			} catch (IOException e) {}
			try {
				fis1.close();
			} catch (IOException e) {}

			return icon;
		} catch (FileNotFoundException e) {
			// A missing file gives null, which lets the caller fall through to its next candidate.
			return null;
		}
	}
	protected static Bitmap[] buildIconBitmaps(int W, File appDir, String iconFileName, String iconFileName_L) {
		
		
		Bitmap[] icons = new Bitmap[4]; // Filled as iconBitmap, iconBitmap_L, disabledIcon, disabledIcon_L
		
		String iconFileName128 =  iconFileName;
		// The rule needs the dot after position 0, so ".png" keeps its name. For example,
		// "icon.png" becomes "icon_128.png", and likewise "icon_512.png".
		if (iconFileName != null && iconFileName.length()>0 && iconFileName.lastIndexOf(".") > 0 ) {
			StringBuilder str = new StringBuilder();
			// 128
			str.append(iconFileName.substring(0, iconFileName.lastIndexOf(".")));
			str.append("_128");
			str.append(iconFileName.substring(iconFileName.lastIndexOf(".")));
			iconFileName128 = str.toString();
		}
		String iconFileName512 =  iconFileName;
		if (iconFileName != null && iconFileName.length()>0 && iconFileName.lastIndexOf(".") > 0 ) {
			StringBuilder str = new StringBuilder();
			// 512
			str.append(iconFileName.substring(0, iconFileName.lastIndexOf(".")));
			str.append("_512");
			str.append(iconFileName.substring(iconFileName.lastIndexOf(".")));
			iconFileName512 = str.toString();
		}
		File icoFile = new File(appDir, iconFileName);
		File icoFile_128 = new File(appDir, iconFileName128);
		File icoFile_512 = new File(appDir, iconFileName512);
		

		
		// making iconBitmap
		icons[0] = null;
		// The 512 variant is tried only when deviceWidth is at least 720.
		if (AppDimension.deviceWidth>=720)	// 512 largest size, only for big screens
		{
			if (icoFile_512.exists())
			{
				icons[0] = processIconBitmap(icoFile_512, W);
			}
		}
		if (icons[0]==null)
		{ // nothing loaded so far, load the 128 icon
			if (icoFile_128.exists())
			{
				icons[0] = processIconBitmap(icoFile_128, W);
			}
		}
		
		if (icons[0]==null)  // 3rd 
		{ // still no value, revert to the default icon
			// This file is tried without an exists check. If it is missing, processIconBitmap
			// returns null.
			icons[0] = processIconBitmap(icoFile, W);
		}
		
		if (icons[0] != null)
		{	
			// The disabled icon is made by greying the loaded bitmap, not read from a file.
			icons[2] = UIUtil.greyIt(icons[0]);
		} else {
			icons[2] = null;
			Log.w("MCL", "Error : no icon to load");
		}

		// Building iconBitmap_L
		String iconFileName_128_L =  iconFileName_L;
		
		// For example, "icon_L.png" becomes "icon_L_128.png".
		if (iconFileName_L != null && iconFileName_L.length()>0 && iconFileName_L.lastIndexOf(".") > 0 ) {
			StringBuilder str = new StringBuilder();
			// <FILE NAME>_L_128.<FILE TYPE>
			str.append(iconFileName_L.substring(0, iconFileName_L.lastIndexOf(".")));
			str.append("_128");
			str.append(iconFileName_L.substring(iconFileName_L.lastIndexOf(".")));
			iconFileName_128_L = str.toString();
		}
		File icoFile_L = new File(appDir, iconFileName_L);
		
		File icoFile_128_L = new File(appDir, iconFileName_128_L);
		
		icons[1] = null;
		// Lookup order for the _L slot: _L_128, then _L, then plain _128, then the base file. The
		// 512 variant is never used here.
		if (icoFile_128_L.exists())
		{
			icons[1] = processIconBitmap(icoFile_128_L, W);
		}
		if (icoFile_L.exists())
		{
			if (icons[1] == null)
					icons[1] = processIconBitmap(icoFile_L, W);
		}
		if (icoFile_128.exists())
		{
			if (icons[1] == null)
					icons[1] = processIconBitmap(icoFile_128, W);
		}

		if (icons[1] == null) // nothing loaded? take the old icon
		{
			icons[1] = processIconBitmap(icoFile, W);
		}
		
		if (icons[1] != null)
		{	
			icons[3] = UIUtil.greyIt(icons[1]);
		} else {
			icons[3] = null;
			Log.e("MCL", "Error : no icon _L to load");
		}
		
		return icons;
		
	}


	
}
