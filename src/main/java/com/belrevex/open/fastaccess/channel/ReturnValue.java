/*
 * Generic server reply whose value type T is chosen by the caller, e.g. UserLoginResponse for a
 * login check.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * access 服务器的通用应答: {"code":"SUCCESS","group":..,"desc":..,"value":..}
 */
public class ReturnValue<T> {
	public static final String SUCCESS = "SUCCESS";
	private String code;
	private String group;
	private String desc;
	private T value;

	/**
	 * Case-sensitive match against "SUCCESS". A null code is simply not success and does not
	 * throw, because the constant is the receiver of equals.
	 */
	public boolean isSuccess() {
		return SUCCESS.equals(code);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
