/*
 * Holds host-name constants; the enterprise admin domain reuses the licence domain value.
 */
package com.evdazo.android;

public class DefaultConfiguration {

	public final static String PRODUCT_LIC_DOMAIN = "api-ls.vendor.example";
	public final static String DEFAULT_ACCOUNT_DOMAIN = "api.vendor.example";
	public final static String DEFAULT_ENTERPRISE_ADMIN_DOMAIN = PRODUCT_LIC_DOMAIN;

}
