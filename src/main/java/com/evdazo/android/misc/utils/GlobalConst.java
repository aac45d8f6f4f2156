package com.evdazo.android.misc.utils;

public class GlobalConst {

	public static final String EVENT_LOG_ACTION = "com.evdazo.android.EVENT_LOG";

	public static final String FORCED_IMAGE_ACTION = "com.evdazo.android.FORCED_IMAGES";

}
