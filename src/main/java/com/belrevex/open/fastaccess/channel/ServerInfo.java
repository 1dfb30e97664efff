/*
 * Plain bean with an id and display name. ServerInfos builds it from parsed JSON with fastjson's
 * castToJavaBean, which matches by property name.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 游戏服务器(区服)信息
 */
public class ServerInfo {
	private String serverId;
	private String serverName;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
