/*
 * Answers whether the device is paired with an account, reads and clears the stored account,
 * gathers device details and resolves the enterprise admin domain. Several methods branch on
 * MclAndroidApplication.isTargetMP13. That target keeps the account ID and API domain in
 * enterprise.ini under the ENTERPRISE section, while the other uses engine named variables through
 * MclEngineProxy. Clearing an account also deletes keychain entries named after the stored host,
 * so the domain is read before it is erased.
 */
package com.evdazo.android.cloud;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.intent.Const;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CloudUtils {
    public static String DEFAULT_ACCOUNT_DOMAIN = "api.mcl4e.com";
    /**
     * Fallback host that getLsDomain returns when the MobilityPlatform.LsDomain parameter is
     * unset.
     */
    public static String DEFAULT_ENTERPRISE_ADMIN_DOMAIN = "api-ls.mcl4e.com";

    public static boolean isPaired() {
        boolean returnValue = false;
        // On the MP13 target, pairing needs both AccountID and API_Domain present in
        // enterprise.ini. A missing file or missing key leaves the result false.
        if (MclAndroidApplication.isTargetMP13()) {
            // Need to check enterprise.ini for account ID.
            File enterpriseIni = new File(Const.getAdminScriptDirectory(), "enterprise.ini");
            if (enterpriseIni.exists()) {
                MclProperties prefs;
                try {
                    prefs = new MclProperties(new FileInputStream(enterpriseIni));

                    // check if AccountID property and API_Domain is set (not null) in enterprise.ini
                    if (prefs.get("ENTERPRISE", "AccountID") != null &&
                            prefs.get("ENTERPRISE", "API_Domain") != null) {
                        returnValue = true;
                    }
                } catch (FileNotFoundException e) {
                    // not paired
                }
            }
        } else {
            // MP 4.0: check if Account Code is set (not null) in MPE
            if(MclEngineProxy.isInitialized()) {
                String accountCode = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT");
                // An empty ADM_ACCOUNT counts as unpaired, matching clearAccountData, which sets
                // it to the empty string rather than removing it.
                if (accountCode != null && !accountCode.equals("")) {
                    returnValue = true;
                }
            }
        }

        return returnValue;

    }

    public static boolean isPairedMP4() {
        // Reads ADM_ACCOUNT whatever the target, and without the initialization check that
        // isPaired performs. Null and empty both mean unpaired.
        String accountCode = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT");
        return accountCode != null && !accountCode.isEmpty();
    }

    public static boolean isCloudEnabled() {
        // Depends on whether the code runs in the agent context, not on pairing state.
        return Const.isAgentContext();
    }

    public static boolean isPairingEnabled() {
        boolean targetMP13 = MclAndroidApplication.isTargetMP13();
        if (targetMP13) {
            MclProperties ini;

            // A missing enterprise.ini yields empty properties, so pairing stays enabled.
            ini = getEnterpriseIni();  // read enterprise.ini
            //
            // Note: the default is enabled, i.e. unless enterprise.ini explicitly states disabled,
            //  the default is enabled.
            //
            String value = ini.get("ENTERPRISE", "Mode");
            // Only a Mode equal to the string 2 disables pairing; every other value enables it.
            return !"2".equals(value);
        } else {
            // Other targets use the DESKTOP.PairingAllowed parameter, which defaults to true when
            // unset.
            return MclEngineProxy.GetParameterService().GetAsBool("DESKTOP.PairingAllowed", true);
        }
    }

    public static String getCurrentAccountCode() {
        boolean targetMP13 = MclAndroidApplication.isTargetMP13();
        if (targetMP13) {
            return getCurrentAccountCode13();
        } else {
            // Returns null before the engine is initialized, so callers must handle null as well
            // as an empty code.
            if(MclEngineProxy.isInitialized()) {
                return MclEngineProxy.GetNamedVariable("ADM_ACCOUNT");
            }
            else{
                return null;
            }
        }
    }


    public static void clearAccountData() {
        boolean targetMP13 = MclAndroidApplication.isTargetMP13();
        if (targetMP13) {
            clearAccountData13();
        } else {
            String domain = MclEngineProxy.GetNamedVariable("ADM_DOMAIN");
            if (domain != null) {
                if (domain.toLowerCase().startsWith("http://")) {
                    domain = domain.substring(7);
                }
                if (domain.toLowerCase().startsWith("https://")) {
                    domain = domain.substring(8);
                }
                // Both the host:Account entry and the plain host entry are removed under the HTTP
                // service. With a null domain no keys are deleted, but the variables below are
                // still cleared.
                MclEngineProxy.GetKeyChainService().DeleteKey("HTTP", domain + ":Account");
                MclEngineProxy.GetKeyChainService().DeleteKey("HTTP", domain);
            }
            // the account that persistAccountInfo set (isPaired reads ADM_ACCOUNT)
            MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "");
            MclEngineProxy.SetNamedVariable("ADM_DOMAIN", "");
            MclEngineProxy.SetNamedVariable("ADM_URL_EMP", "");
            // Any enterprise.ini in the admin script directory is deleted as well. The result of
            // delete is not checked.
            File f = new File(Const.getAdminScriptDirectory(), "enterprise.ini");
            if (f.exists()) {
                f.delete();
            }
        }
    }

    public static String getLsDomain() {
        return MclEngineProxy.GetParameterService().Get("MobilityPlatform.LsDomain", DEFAULT_ENTERPRISE_ADMIN_DOMAIN);
    }

    /**
     * Retrieves additional device info.
     */
    public static Map<String, String> deviceInfo() {
        Map<String, String> dev = new HashMap<>();
        // The account key is added only for a non-empty code. getCurrentAccountCode is called
        // twice, once for the test and once for the value.
        if (!StringUtil.isEmpty(getCurrentAccountCode())) {
            dev.put("account", getCurrentAccountCode());
        }
        dev.put("usn", NamedVariableProvider.getInstance().getDeviceUsn());
        dev.put("esn", NamedVariableProvider.getInstance().getSysEsn());
        dev.put("mdl", NamedVariableProvider.getSYS_DEVICE_MODEL());
        dev.put("mfg", NamedVariableProvider.getSYS_MANUFACTURER());
        dev.put("oem", NamedVariableProvider.getInstance().getSYS_OEM_PLATFORM());
        dev.put("osver", MclEngineProxy.GetNamedVariable("SYS_OS_VER"));
        dev.put("ostype", NamedVariableProvider.getInstance().SYS_OS_TYPE);
        dev.put("name", NamedVariableProvider.getSYS_ID_NAME());
        dev.put("desc", MclEngineProxy.GetNamedVariable("SYS_ID_DESC"));
        dev.put("dtm", MclEngineProxy.GetNamedVariable("DATETIME_TIMESTAMP_UTC"));
        dev.put("device_type", NamedVariableProvider.getInstance().MCL_PLATFORM);

        String abis;
        // From Lollipop on, the full supported ABI list is joined with commas. Older releases
        // report CPU_ABI, plus CPU_ABI2 when it is non-empty, e.g. armeabi-v7a,armeabi.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            abis = TextUtils.join(",", Build.SUPPORTED_ABIS);
        }else{
            abis = Build.CPU_ABI;
            if(Build.CPU_ABI2 != null && Build.CPU_ABI2.length() > 0){
                abis = TextUtils.join(",", new String[]{Build.CPU_ABI, Build.CPU_ABI2});
            }
        }
        dev.put("abis", abis);
        dev.put("brand", NamedVariableProvider.getInstance().getProductBrand());

        dev.put("fingerprint", Build.FINGERPRINT);

        return dev;
    }

    public static String getEnterpriseAdminDomain() {
        String returnValue;
        // Do we have a loader.ini?
        String loaderIni = (new File(FileUtils.getMCLRootDirectory(), "loader.ini")).getAbsolutePath();
        try {
            MclProperties prefs = new MclProperties(new FileInputStream(loaderIni));

            // check if we have a value in loader.ini
            returnValue = prefs.get("ENTERPRISE", "EnterpriseAdminDomain");
        } catch (FileNotFoundException e) {
            Log.d("MclDroidJava", "loader.ini not found.");
            // Let's check if we have a value from enterprise.ini
            String sFile = (new File(Const.getAdminScriptDirectory(), "enterprise.ini")).getAbsolutePath();
            MclProperties prefs = null;
            try {
                prefs = new MclProperties(new FileInputStream(sFile));
            } catch (FileNotFoundException e2) {
                Log.d("MclDroidJava", "enterprise.ini not found.");
            }
            // If the ini was not found, we need to use the mcl default ls address
            if (prefs == null) {
                Log.d("MclDroidJava", "Using default License Server address");
                returnValue = getLsDomain();
            } else {
                returnValue = prefs.get("ENTERPRISE", "EnterpriseAdminDomain");
            }

        }

        // Covers an ini file that exists but has no EnterpriseAdminDomain key.
        if (returnValue == null) {
            returnValue = getLsDomain();
        }
        if (returnValue.toLowerCase(Locale.ENGLISH).startsWith("https://")) {
            returnValue = returnValue.substring(8);
        } else if (returnValue.toLowerCase(Locale.ENGLISH).startsWith("http://")) {
            returnValue = returnValue.substring(7);
        }
        return returnValue;
    }

    private static MclProperties getEnterpriseIni() {
        // A missing file gives empty properties instead of an exception, so callers can still
        // query keys.
        String sFile = (new File(Const.getAdminScriptDirectory(), "enterprise.ini")).getAbsolutePath();
        MclProperties prefs;
        try {
            prefs = new MclProperties(new FileInputStream(sFile));
        } catch (FileNotFoundException e) {
            // File doesn't exist, use empty properties
            prefs = new MclProperties();
        }
        return prefs;
    }

    public static String getCurrentAccountCode13() {
        String accountCode = null;
        MclProperties prefs = getEnterpriseIni();
        // Reads from enterprise.ini only; engine variables are not consulted on this path.
        accountCode = prefs.get("ENTERPRISE", "AccountID");
        return accountCode;
    }


    public static void clearAccountData13() {
        MclProperties prefs = getEnterpriseIni();

        // Remove the account and API domain from enterprise.ini
        prefs.remove("ENTERPRISE", "AccountID");
        // API_Domain is read before it is removed below, because the keychain entries to delete
        // are named after that host.
        String apiDomain = prefs.get("ENTERPRISE", "API_Domain");
        // Remove the stored keys for the API domain
        if (apiDomain != null) {
            if (apiDomain.toLowerCase().startsWith("http://")) {
                apiDomain = apiDomain.substring(7);
            }
            if (apiDomain.toLowerCase().startsWith("https://")) {
                apiDomain = apiDomain.substring(8);
            }
            MclEngineProxy.GetKeyChainService().DeleteKey("HTTP", apiDomain + ":Account");
            MclEngineProxy.GetKeyChainService().DeleteKey("HTTP", apiDomain);
        }
        // Other keys in enterprise.ini are kept; only the account and domain keys are dropped
        // before the file is rewritten.
        prefs.remove("ENTERPRISE", "API_Domain");

        // Set our new Account ID to emptiness
        MclEngineProxy.SetNamedVariable("SYS_MCL_ACCOUNT_ID", "");

        File enterpriseFile = new File(Const.getAdminScriptDirectory(), "enterprise.ini");
        try {
            // Overwrites enterprise.ini in UTF-8 with the remaining properties (append is false),
            // creating the file if it was missing. A write failure is only logged, and the
            // keychain and variable changes made above stay in place.
            org.apache.commons.io.FileUtils.write(enterpriseFile, prefs.serialize(), "UTF-8", false);
        } catch (IOException e) {
            Log.e("MclDroidJava", "Fail to clear account data", e);
        }
    }
}
