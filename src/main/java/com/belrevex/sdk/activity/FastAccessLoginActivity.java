/*
 * Builds the login form in code, filling both fields from saved preferences, and on tap posts the
 * URL-encoded name, password, productId extra and channel to the url extra through HttpTask. The
 * reply is parsed as a ReturnValue<UserLoginResponse>. On success the credentials and login type
 * are saved, the response is stored in AbstractChannelInterfaceImpl.userLoginResponse and the
 * channel's LoginCallback is told. Otherwise a toast shows the server's desc or a network-error
 * string and the callback gets the failure. The activity finishes after either outcome.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.PreferencesUtils;
import com.belrevex.open.fastaccess.channel.util.UrlUtil;
import com.belrevex.sdk.common.RStrings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The FASTACCESS demo login screen: posts user name and password to the "url" extra (the access
 * server's login.hl) and ends in the channel's LoginCallback. The last user name and password are
 * remembered in preferences.
 */
public class FastAccessLoginActivity extends Activity {
    EditText userName;
    EditText password;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("FastAccess 登录");
        layout.addView(title);
        userName = new EditText(this);
        userName.setHint("用户名");
        // getString answers null when nothing is saved, and setText(null) leaves the field empty.
        userName.setText(PreferencesUtils.getString(this, FASTACCESSChannelInterfaceImpl.SP_LOGIN_UN_KEY));
        layout.addView(userName);
        password = new EditText(this);
        password.setHint("密码");
        // The password variation must be combined with TYPE_CLASS_TEXT for the field to mask its
        // input.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setText(PreferencesUtils.getString(this, FASTACCESSChannelInterfaceImpl.SP_LOGIN_PWD_KEY));
        layout.addView(password);
        loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(userName.getText().toString(), password.getText().toString());
            }
        });
        layout.addView(loginButton);
        setContentView(layout);
    }

    private void login(final String name, final String pwd) {
        // LinkedHashMap keeps insertion order, so the body reads
        // userName=…&password=…&productId=…&channel=….
        Map<String, String> params = new LinkedHashMap<String, String>();
        UrlUtil.putAndUrlEncode(params, "userName", name);
        UrlUtil.putAndUrlEncode(params, "password", pwd);
        // A missing productId extra is null, so putAndUrlEncode leaves that parameter out of the
        // body.
        UrlUtil.putAndUrlEncode(params, "productId", getIntent().getStringExtra("productId"));
        UrlUtil.putAndUrlEncode(params, "channel", FastSdk.getChannelInfo().getChannel());
        new HttpTask(this, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String msg) {
                LoginCallback callback = FASTACCESSChannelInterfaceImpl.instance.getLoginCallback();
                // Parsed only when status is 1; a failed request leaves answer null and takes the
                // error branch.
                ReturnValue<UserLoginResponse> answer = status == 1
                        ? JSON.parseObject(msg, new TypeReference<ReturnValue<UserLoginResponse>>() {}) : null;
                if (answer != null && answer.isSuccess()) {
                    PreferencesUtils.putString(FastAccessLoginActivity.this, FASTACCESSChannelInterfaceImpl.SP_LOGIN_UN_KEY, name);
                    PreferencesUtils.putString(FastAccessLoginActivity.this, FASTACCESSChannelInterfaceImpl.SP_LOGIN_PWD_KEY, pwd);
                    PreferencesUtils.putString(FastAccessLoginActivity.this, FASTACCESSChannelInterfaceImpl.SP_LOGIN_TYPE, "account");
                    // Stored in the static field before the callback runs, so code reached from
                    // onLoginSuccess already sees this login.
                    AbstractChannelInterfaceImpl.userLoginResponse = answer.getValue();
                    callback.onLoginSuccess(AbstractChannelInterfaceImpl.userLoginResponse);
                } else {
                    // The network-error text is used only when there is no parsed reply; a reply
                    // the server marks unsuccessful shows its own desc.
                    String desc = answer != null ? answer.getDesc() : RStrings.get("Key_Netword_Error");
                    Toast.makeText(FastAccessLoginActivity.this, desc, Toast.LENGTH_LONG).show();
                    callback.onLoginFailed(desc);
                }
                // Runs after either branch, so the screen closes once the callback has its result.
                finish();
            }
        }).setUrl(getIntent().getStringExtra("url")).setParams(params).setPost(true).executeOnHttpTaskExecutor();
    }
}
