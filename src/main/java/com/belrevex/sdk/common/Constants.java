/*
 * Holds shared SDK constants: the update-mode codes and a default JSON configuration string built
 * once in a static initializer, whose pair of API endpoints depends on the private test flag.
 */
package com.belrevex.sdk.common;

public class Constants {
	private static boolean test = false;
	public static final String crashReportAppID = "YOUR_CRASH_REPORT_APP_ID";

	public static final int NOT_UPDATE = 1;
	public static final int TIP_UPDATE = 2;
	public static final int FORCE_UPDATE = 3;

	public static String defaultJsonConfig = "";

	static {
		defaultJsonConfig += "{\"channelInfo\":{";
		defaultJsonConfig += "\"channel\":\"fastaccess\",";
		defaultJsonConfig += "\"id\":1,";
		// The extendInfo value is a string that itself holds escaped JSON, so readers must parse
		// it a second time.
		defaultJsonConfig += "\"extendInfo\":\"{\\\"ali_Channel\\\":\\\"alipay\\\"}\",";
		defaultJsonConfig += "\"productId\":1";
		defaultJsonConfig += "},";

		if (test) {
			defaultJsonConfig += "\"accessOpenApiUrl\":\"http://203.0.113.10:11116/access_open_api\",";
			defaultJsonConfig += "\"chargeOpenApiUrl\":\"http://203.0.113.10:11116/charge_open_api\"";
		} else {
			defaultJsonConfig += "\"accessOpenApiUrl\":\"http://access.example/access_open_api\",";
			defaultJsonConfig += "\"chargeOpenApiUrl\":\"http://access.example/charge_open_api\"";
		}

		// The comma starts this entry because the chosen URL line above ends without one.
		defaultJsonConfig += ",\"productId\":1";

		defaultJsonConfig += "}";
	}
}
