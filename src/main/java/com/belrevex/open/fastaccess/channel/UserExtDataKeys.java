/*
 * Holds only constants. BASE_ATION_LIST is wrapped unmodifiable, so add or set on it throws
 * UnsupportedOperationException. Action maps each device event to a fixed phylum string.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 用户扩展数据(setUserExtData)的 ACTION 取值和设备事件(sendEquipment.hl)的动作
 */
public class UserExtDataKeys {

	/**
	 * 基础 ACTION: 1 进入游戏, 2 角色升级, 3 创建角色. 这些 ACTION 要检查字段并保存到服务器(saveGameInfo.hl)
	 */
	public static final List<String> BASE_ATION_LIST = Collections.unmodifiableList(Arrays.asList("1", "2", "3"));

	/**
	 * 设备事件, phylum 为事件所属的大类
	 */
	public enum Action {
		/**
		 * The first three events have the phylum "login" and the last three have "exit"; getPhylum
		 * returns that string.
		 */
		login_page("login"),
		login_channel("login"),
		channel_callback("login"),
		exit_manual("exit"),
		exit_stop("exit"),
		exit_crash("exit");

		private final String phylum;

		Action(String phylum) {
			this.phylum = phylum;
		}

		public String getPhylum() {
			return phylum;
		}
	}
}
