package com.evdazo.android.common.util;

import android.content.Context;

import com.evdazo.android.MclAppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * MCL Host Addresses repository.
 *
 */
public class TargetHostRepository {

    /**
     * Set of known target host names.
     */
    private Map<String, String> targetHosts = new HashMap<>();

    /**
     *  Map a host name to an address
     *
     * @param hostName Host name
     * @param hostAddress Host address
     */
    public void SetHostAddress(String hostName, String hostAddress){
        // Names are stored lower-cased, so lookups ignore case. A null name throws
        // NullPointerException.
        targetHosts.put(hostName.toLowerCase(), hostAddress);
    }

    /**
     * Get the IP address of a target host denoted by its name
     * @param hostName Host name
     * @return IP address
     */
    public String getHostAddress(String hostName) {
        return targetHosts.get(hostName.toLowerCase());
    }

    /**
     * Clear the target host repository
     */
    public void clear () {targetHosts.clear();}

    /**
     * Create URL by applying substitution based on the MCL Host Address Repository.
     * The host name of the full URL (which can be used to access the Host Address Repository)
     * is defined as "<host-name>",for example URL = "http://<AppleSite>/iPhone/".
     * This method checks whether URL needs to be resolved (contains a host name),
     * and if it does performs the following:
     *      - Get the host name from the URL
     *      - Use the application/library host address repository to get the IP address corresponding to the host name
     *      - Replace the host name with IP address in the URL
     *
     * @param context application context
     * @param url URL text to resolve
     * @return Resolved URL
     */
    public static String resolveUrl(String url, Context context){

        if (url == null)
            return null;

        // Only the first '<' and the first '>' are used. If '>' comes before '<', the URL is
        // returned unchanged.
        int hostNameStarts = url.indexOf("<");
        int hostNameEnds = url.indexOf(">");
        if (hostNameStarts < 0 || hostNameEnds < hostNameStarts)
            return url;

        String srcHostName = url.substring(hostNameStarts + 1, hostNameEnds);
        String address;
        // A project context resolves through its own repository. Any other context uses the shared
        // MclContext repository.
        if(context instanceof MclAppContext)
        {
            address = ((MclAppContext) context).getMclProjectContext().getHostRepository().getHostAddress(srcHostName);
        }
        else
            address = MclContext.getContext().getHostRepository().getHostAddress(srcHostName);

        // An unknown host leaves the URL as is, brackets included.
        if(address == null)
            return url;

        return url.substring(0, hostNameStarts) + address + url.substring(hostNameEnds + 1);
    }
}
