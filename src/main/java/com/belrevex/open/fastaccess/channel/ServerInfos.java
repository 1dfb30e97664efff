package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器列表: 用户玩过的服务器和全部服务器
 */
public class ServerInfos {
	private List<ServerInfo> userServerList;
	private List<ServerInfo> serverList;

	/**
	 * The lists come from a generic JSON parse, so their elements may be JSON objects rather than
	 * ServerInfo; each element is converted here. A null list becomes an empty one.
	 */
	public ServerInfos(List<?> userServerList, List<?> serverList) {
		this.userServerList = toServerInfos(userServerList);
		this.serverList = toServerInfos(serverList);
	}

	private static List<ServerInfo> toServerInfos(List<?> list) {
		List<ServerInfo> result = new ArrayList<ServerInfo>();
		if (list != null) {
			for (Object o : list) {
				result.add(TypeUtils.castToJavaBean(o, ServerInfo.class));
			}
		}
		return result;
	}

	public List<ServerInfo> getUserServerList() {
		return userServerList;
	}

	public List<ServerInfo> getServerList() {
		return serverList;
	}
}
