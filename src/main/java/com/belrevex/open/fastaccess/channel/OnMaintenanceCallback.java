/*
 * Passed with the three-argument FastSdk.login to learn of server maintenance.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 服务器维护时的回调, 参数为维护公告
 */
public interface OnMaintenanceCallback {
	void onMaintenance(String desc);
}
