/*
 * Plain bean of getters and setters for the logged-in user. It is handed as is to onLoginSuccess
 * of both LoginCallback interfaces and to ILoginResponse.success.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 登录验证成功后 access 服务器返回的用户信息 (ReturnValue 的 value)
 */
public class UserLoginResponse {
	/**
	 * This is a Long, not a long, so an absent uid stays null. Unboxing it into a long then throws
	 * NullPointerException.
	 */
	private Long uid;
	private String accessToken;
	private String channel;
	private String channelUid;
	private String nickName;
	private String extendInfo;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannelUid() {
		return channelUid;
	}

	public void setChannelUid(String channelUid) {
		this.channelUid = channelUid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}
