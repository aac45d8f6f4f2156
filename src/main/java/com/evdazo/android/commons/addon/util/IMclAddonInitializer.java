package com.evdazo.android.commons.addon.util;

import android.content.res.AssetManager;

import com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy;
import com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy;
import com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy;
import com.evdazo.android.commons.addon.common.v1.IMclVoiceSite;

/**
 * Interface implemented by binders to give them access to standard platform initialization methods.
 */
public interface IMclAddonInitializer {
	/**
	 * 	Get the add on  name
	 * @return add on Name.
	 */
	public String getName();

	/**
	 * Gets the add on version
	 * @return add on version.
	 */
	public int getVersion();
	/**
	 * Sets the asset manager for the add on
	 * @param assetManager Asset manager where the resources are located 
	 */
	public void SetAssetManager(AssetManager assetManager);
	/**
	 * Sets initialization parameters that are required form the parent service before the binder is loaded 
	 * @param rootdir Directory where all working on the use file resources are located
	 */
	public void SetRootDir(String rootdir);
	/**
	 * Callback when the service is creates.  This is called before the binder is linked 
	 */
	public void onServiceCreated();
	/**
	 * Callback when the binder is destroyed.  This is called covers errors that occur durring creation
	 */
	public void onServiceDestroyed();
	/**
	 * Callback when the binder is started
	 */
	public void onServiceBound();
	/**
	 * Callback when the binder is stopped
	 */
	public void onServiceUnbound();
	/**
	 * Method call to sign on  to the add on interface 
	 * @return true if the module signed on.
	 */
	public boolean Initialize();
	/**
	 * Sets the license service proxy
	 * @param klService service
	 */
	public void SetLicenseService(IMclLicenseServiceProxy klService);
	/**
	 * Sets the  parameter service proxy
	 * @param klService Service
	 */
	public void SetParameterService(IMclParameterServiceProxy klService);
	/**
	 * Sets the file location service proxy
	 * @param klService Service
	 */
	public void SetFileLocationService(IMclFileLocationProxy klService);

	/**  Sets the interface to the base voice site service
	 * @param klVoiceSite Voice site service
	 */
	public void SetVoiceSite(IMclVoiceSite klVoiceSite);
	/**
	 * Allows the interpreter to override and do special process on the add on property states.
	 * @param key Key
	 * @param value Value
	 * @return true if the property was set.
	 */
	public boolean setNamedVariable(String key, String value);
	/**
	 * Allows the interpreter to override and do special process on the add on property states.
	 * @param key Key
	 * @return Value if found, otherwise null.
	 */
	public String getNamedVariable(String key);
}
