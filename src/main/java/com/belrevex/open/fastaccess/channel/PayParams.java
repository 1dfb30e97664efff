/*
 * Holds what the game passes to pay: item name, amount, callback info, item id, count and
 * free-form extension pairs. The three-argument constructor fills only the first three and leaves
 * itemId null and count 0.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付参数
 */
public class PayParams {
	private String itemName;
	/**
	 * This is an Integer, so an unset amount is null rather than 0.
	 */
	private Integer amount;
	private String callbackInfo;
	private String itemId;
	private int count;
	/**
	 * The map is created with the object, so addExtendParam never meets a null map. A repeated key
	 * overwrites the earlier value, and getExtendParam returns null for a missing key.
	 */
	private Map<String, String> extendParams = new HashMap<String, String>();

	public PayParams() {
	}

	public PayParams(String itemName, Integer amount, String callbackInfo) {
		this.itemName = itemName;
		this.amount = amount;
		this.callbackInfo = callbackInfo;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void addExtendParam(String key, String value) {
		extendParams.put(key, value);
	}

	public String getExtendParam(String key) {
		return extendParams.get(key);
	}

	@Override
	public String toString() {
		return "PayParams{itemName=" + itemName + ", amount=" + amount + ", callbackInfo=" + callbackInfo + ", itemId="
				+ itemId + ", count=" + count + ", extendParams=" + extendParams + "}";
	}
}
