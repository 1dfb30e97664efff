/*
 * Result of getServerList: server lists on success, else code and description.
 */
package com.belrevex.open.fastaccess.channel;

public interface GetServerListCallback {
	void onSuccess(ServerInfos serverInfos);

	void onFail(String code, String desc);
}
