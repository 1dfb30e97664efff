/*
 * Plain serializable bean with a getter and setter for each field and no logic. serialVersionUID
 * is fixed at 1, so serialized copies stay readable across changes to the fields that remain
 * compatible.
 */
package com.belrevex.open.fastaccess.channel;

import java.io.Serializable;

/**
 * 渠道信息: 打包配置(channel_config.json)中的部分, 以及初始化配置下发的 biChannel、initParams、biGameId、clientIp
 */
public class ChannelInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id and productId are boxed, so they are null when unset.
	 */
	private Integer id;
	private String channel;
	private String channelName;
	private Integer productId;
	private String packageName;
	private String extendInfo;
	/**
	 * The four fields from biChannel on are set separately from the others.
	 */
	private String biChannel;
	private String initParams;
	private String biGameId;
	private String clientIp;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}

	public String getBiChannel() {
		return biChannel;
	}

	public void setBiChannel(String biChannel) {
		this.biChannel = biChannel;
	}

	public String getInitParams() {
		return initParams;
	}

	public void setInitParams(String initParams) {
		this.initParams = initParams;
	}

	public String getBiGameId() {
		return biGameId;
	}

	public void setBiGameId(String biGameId) {
		this.biGameId = biGameId;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
}
