/*
 * Holds the configuration of one build package, such as channel, product and developer ids and
 * service base URLs, and derives request URLs and implementation class names from it. The URL
 * builders and class-name methods read channelInfo, so it must be set before they are called. A
 * channel value that starts with a digit gets a leading underscore through getOriginValue before
 * it is used in a class or package name.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildPackageInfo implements Serializable{
	private static final long serialVersionUID = 7744887357656198045L;
	/**
	 * The two %s placeholders are filled by getChannelInterfaceImplClassName: the lower-case
	 * channel forms the package and the upper-case channel forms the class prefix.
	 */
	private static String CHANNEL_INTERFACE_IMPL_ClASS_NAME = "com.belrevex.open.fastaccess.channel.impl.%s.%sChannelInterfaceImpl";
	private static String CHANNEL_EXTEND_INFO_ClASS_NAME = "com.belrevex.fastaccess.provider.access.channel.%sChannelInfo";
	private static String CHANNEL_INFO_ClASS_NAME = "com.belrevex.fastaccess.provider.access.channel.ChannelInfo";
	private static String LOGIN_VALIDATE_URL_PATH = "/login/loginByChannel.hl";
	private ChannelInfo channelInfo;
	private String accessOpenApiUrl;
	private String forumOpenApiUrl;
	private String community_back;
	private String community_front;
	private String chargeOpenApiUrl;
	private String version;
	private Map<String, String> userExtData;
	private Integer buildPackageId;
    private Integer productId;
    private Long developerUid;
    private String statisticParas;
    private JSONObject tripartitleAccount;
    private String customGameid;
    private String channelName;
    private String customServiceApiUrl;
    private boolean single; //是否单机 true：是单机

	public BuildPackageInfo() {
	}

	/**
	 * 判断是否以数字开头
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str) {
		// matches() needs the whole string to fit, and .* accepts any tail, so the result is true
		// only when the first character is a digit. "360abc" gives true, while "a1" and the empty
		// string give false. A null str throws.
		Pattern pattern = Pattern.compile("[0-9]+.*");
		Matcher matcher = pattern.matcher(str);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}

	public String getLoginValidateUrl() {
		// String.valueOf turns a null base into the text "null" rather than throwing. With base B,
		// channel id 5 and channel abc, the result is
		// B/login/loginByChannel.hl?channelId=5&channel=abc.
		StringBuilder sb = new StringBuilder(String.valueOf(accessOpenApiUrl));
		sb.append(LOGIN_VALIDATE_URL_PATH);
		sb.append("?channelId=").append(channelInfo.getId());
		sb.append("&channel=").append(channelInfo.getChannel());
		return sb.toString();
	}

	private static String NOTIFY_URL_PATH = "/validate_%s.hl";

	public String getNotifyUrl() {
		// With base C and channel abc this yields C/validate_abc.hl; the channel is used as given,
		// without getOriginValue.
		StringBuilder sb = new StringBuilder(String.valueOf(chargeOpenApiUrl));
		sb.append(String.format(NOTIFY_URL_PATH, channelInfo.getChannel()));
		return sb.toString();
	}

	/**
	 * Example: channel "360" becomes "_360", giving ...impl._360._360ChannelInterfaceImpl, and
	 * channel "Abc" gives ...impl.abc.ABCChannelInterfaceImpl.
	 */
	public String getChannelInterfaceImplClassName() {
		return String.format(CHANNEL_INTERFACE_IMPL_ClASS_NAME,
				getOriginValue(channelInfo.getChannel()).toLowerCase(),
				getOriginValue(channelInfo.getChannel()).toUpperCase());
	}

	/**
	 * Uses the upper-case form only; for example, channel 9g gives ..._9GChannelInfo.
	 */
	public String getChannelExtenInfoClassName() {
		return String.format(CHANNEL_EXTEND_INFO_ClASS_NAME, getOriginValue(channelInfo.getChannel()).toUpperCase());
	}

	public String getChannelInfoClassName() {
		return CHANNEL_INFO_ClASS_NAME;
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	public String getAccessOpenApiUrl() {
		return accessOpenApiUrl;
	}

	public void setAccessOpenApiUrl(String accessOpenApiUrl) {
		this.accessOpenApiUrl = removeLastSeparator(accessOpenApiUrl);
	}

	public String getChargeOpenApiUrl() {
		return chargeOpenApiUrl;
	}

	public void setChargeOpenApiUrl(String chargeOpenApiUrl) {
		this.chargeOpenApiUrl = removeLastSeparator(chargeOpenApiUrl);
	}

	
	public String getForumOpenApiUrl() {
		return forumOpenApiUrl;
	}

	public void setForumOpenApiUrl(String forumOpenApiUrl) {
		this.forumOpenApiUrl = removeLastSeparator(forumOpenApiUrl);
	}

	
	public String getCommunity_back() {
		return community_back;
	}
	/**
	 * Unlike the other URL setters, the community values are stored as given, without stripping a
	 * trailing slash.
	 */
	public void setCommunity_back(String community_back) {
		this.community_back = community_back;
	}

	public String getCommunity_front() {
		return community_front;
	}
	public void setCommunity_front(String community_front) {
		this.community_front = community_front;
	}


	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Prints true, since "1" starts with a digit.
	 */
	public static void main(String[] args) {
		System.out.println(BuildPackageInfo.isNumber("1"));
	}

	
	private String removeLastSeparator(String url) {
		// Strips one trailing slash. A null url throws, so the URL setters need non-null input.
		if(url.endsWith("/")) {
			return url.substring(0,url.length()-1);
		}
		return url;
	}
	
	/**
	 * Java identifiers cannot start with a digit, so a numeric channel such as 360 becomes _360
	 * before it is used in a package or class name.
	 */
	private String getOriginValue(String channel) {
		return isNumber(channel) ? "_" + channel:channel;
	}
	
	public String getPackageChannel(){
		// Gives the same lower-case form as the package segment in
		// getChannelInterfaceImplClassName.
		return getOriginValue(getChannelInfo().getChannel()).toLowerCase();
	}

	public Integer getBuildPackageId() {
		return buildPackageId;
	}

	public void setBuildPackageId(Integer buildPackageId) {
		this.buildPackageId = buildPackageId;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public Long getDeveloperUid() {
		return developerUid;
	}

	public void setDeveloperUid(Long developerUid) {
		this.developerUid = developerUid;
	}

	public String getStatisticParas() {
		return statisticParas;
	}

	public void setStatisticParas(String statisticParas) {
		this.statisticParas = statisticParas;
	}

	public JSONObject getTripartitleAccount() {
		return tripartitleAccount;
	}

	public void setTripartitleAccount(JSONObject tripartitleAccount) {
		this.tripartitleAccount = tripartitleAccount;
	}

	public String getCustomGameid() {
		return customGameid;
	}

	public void setCustomGameid(String customGameid) {
		this.customGameid = customGameid;
	}

	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Map<String, String> getUserExtData() {
		return userExtData;
	}

	public void setUserExtData(Map<String, String> userExtData) {
		this.userExtData = userExtData;
	}

	public String getCustomServiceApiUrl() {
		return customServiceApiUrl;
	}

	public void setCustomServiceApiUrl(String customServiceApiUrl) {
		this.customServiceApiUrl = customServiceApiUrl;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}
}
