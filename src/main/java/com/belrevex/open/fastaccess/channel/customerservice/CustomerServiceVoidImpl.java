package com.belrevex.open.fastaccess.channel.customerservice;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Void customer service implementation for packages built without a customer service module:
 * init and open are only logged.
 */
public class CustomerServiceVoidImpl {
	private static final CustomerServiceVoidImpl instance = new CustomerServiceVoidImpl();

	public static CustomerServiceVoidImpl getInterface() {
		return instance;
	}

	public void init(Context context, AbstractChannelInterfaceImpl channel, BuildPackageInfo buildPackageInfo,
			Object callback) {
		LogUtil.d("customerService not in this build: init productId=" + buildPackageInfo.getProductId());
	}

	public void open(Context context) {
		LogUtil.d("customerService not in this build: open");
	}
}
