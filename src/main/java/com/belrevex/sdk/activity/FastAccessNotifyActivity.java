/*
 * Builds a cashier screen in code from the data, itemName and amount extras. Pay posts orderId,
 * amount and, when the NOTIFY_URL_KEY extra is set, clientNotifyUrl to the notify URL in the
 * channel's build package info through HttpTask. Only a reply body of exactly "ok" counts as paid
 * and reaches the PayCallback's onSuccess with the order id; any other reply or failure reaches
 * onFail with the message. Cancel calls onFail without a request. Each path finishes the activity
 * after the callback.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.UrlUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The FASTACCESS demo cashier: shows the order made by validate_belrevex.hl ("data" is its order
 * id). Pay does the channel's part and sends the pay notification to the charge server's notify
 * URL, which marks the order paid; cancel gives up. Either way the screen ends in the channel's
 * pay callback.
 */
public class FastAccessNotifyActivity extends Activity {
    Button payButton;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String orderId = getIntent().getStringExtra("data");
        // A missing amount extra reads as 0, which is then shown and sent as "0".
        final int amount = getIntent().getIntExtra("amount", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText("订单号: " + orderId + "\n商品: " + getIntent().getStringExtra("itemName") + "\n金额: " + amount);
        layout.addView(info);
        payButton = new Button(this);
        payButton.setText("支付");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyPaid(orderId, amount);
            }
        });
        layout.addView(payButton);
        cancelButton = new Button(this);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FASTACCESSChannelInterfaceImpl.instance.getPayCallback().onFail("支付取消");
                finish();
            }
        });
        layout.addView(cancelButton);
        setContentView(layout);
    }

    private void notifyPaid(final String orderId, int amount) {
        FASTACCESSChannelInterfaceImpl impl = FASTACCESSChannelInterfaceImpl.instance;
        Map<String, String> params = new LinkedHashMap<String, String>();
        UrlUtil.putAndUrlEncode(params, "orderId", orderId);
        UrlUtil.putAndUrlEncode(params, "amount", String.valueOf(amount));
        // An absent or empty extra leaves clientNotifyUrl out of the body rather than sending it
        // empty.
        String clientNotifyUrl = getIntent().getStringExtra("NOTIFY_URL_KEY");
        if (!Strings.isNullOrEmpty(clientNotifyUrl)) {
            UrlUtil.putAndUrlEncode(params, "clientNotifyUrl", clientNotifyUrl);
        }
        new HttpTask(this, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String msg) {
                PayCallback payCallback = FASTACCESSChannelInterfaceImpl.instance.getPayCallback();
                // The comparison is exact, so a body such as "ok\n" or "OK" counts as a failure.
                // With status 0, msg holds the exception text, e.g. "java.io.IOException: HTTP
                // 500", which onFail gets after the prefix.
                if (status == 1 && "ok".equals(msg)) {
                    payCallback.onSuccess(orderId);
                } else {
                    payCallback.onFail("支付失败: " + msg);
                }
                // Ends the cashier after the pay callback has its result, whichever it was.
                finish();
            }
        }).setUrl(impl.getBuildPackageInfo().getNotifyUrl()).setParams(params).setPost(true).executeOnHttpTaskExecutor();
    }
}
