/*
 * Keeps permission names and optional descriptions in one static map shared by every instance and
 * subclass. Each constructor passes that map to the subclass's setPermissionsDetails to fill, and
 * setPermissions can add entries at any time. getDetails builds a prompt from the warning text
 * plus each non-empty description, and a per-instance counter tracks denials.
 */
package com.belrevex.open.fastaccess.channel.permission;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/***
 * 权限类，储存特定渠道所需权限的类
 */
public abstract class Permission {

	/**
	 * An empty or null value never overwrites a non-empty description: put returns null and keeps
	 * the old text.
	 */
	private static final Map<String, String> permissions = new HashMap<String, String>() {
		@Override
		public String put(String key, String value) {
			final String oldValue = get(key);
			if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(oldValue)) {
				return null;
			}
			return super.put(key, value);
		}
	};

	protected abstract void setPermissionsDetails(Map<String, String> permission);

	private String deniedWarn;

	public Permission() {
		this("以下权限为游戏使用时必须权限，需要设置为容许，否则会影响游戏运行");
	}

	public Permission(final String deniedWarn) {
		this.deniedWarn = deniedWarn;
		setPermissionsDetails(permissions);
	}

	public String[] getPermissions() {
		return permissions.keySet().toArray(new String[] {});
	}

	public void removePermission(String permission) {
		permissions.remove(permission);
	}

	/***
	 * 获得权限描述
	 */
	public String getDetails() {
		StringBuilder sb = new StringBuilder();
		// Lines come out in HashMap order, not the order permissions were added.
		for (String key : permissions.keySet()) {
			final String value = permissions.get(key);
			if (!TextUtils.isEmpty(value)) {
				sb.append("\n").append(value);
			}
		}
		return new StringBuilder(String.valueOf(deniedWarn)).append(sb).toString();
	}

	/***
	 * 获得单个权限描述
	 */
	public String getDetailsByPermission(String permission) {
		return permissions.get(permission);
	}

	/***
	 * 设置权限内容 注意：描述如果为空字符串，则在没权限时也显示无描述
	 */
	public final static void setPermissions(String permission, String details) {
		permissions.put(permission, details);
	}

	/***
	 * 是否拒绝过权限
	 */
	private int deniedCount = 0;

	public boolean isDenied() {
		// After one setDenied call this is still false; a second call makes it true.
		return deniedCount >= 2;
	}

	public void setDenied() {
		deniedCount++;
	}

	/**
	 * 运行权限后，操作
	 */
	public abstract void callBack();
}
