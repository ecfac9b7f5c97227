/*
 * Signs a user in against the POS back end and keeps the session for the rest of the app. On start
 * it restores a saved login name and a password encrypted with DesUtils from shared preferences.
 * When both exist, it logs in at once without a tap. login posts the credentials to the current
 * domain, and on errNo 0 it builds a UserBean, publishes it through ApplicationEx, saves it,
 * stores the encrypted password, may replace the domain, starts ICometService with the POS id and
 * opens MainActivity. Failures show the server's message or a network error, and the progress
 * dialog closes when the request ends.
 */
package com.ixberen.sunmipos.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.base.BaseActivity;
import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.net.HttpUtils;
import com.ixberen.sunmipos.net.parameter.HttpCallBack;
import com.ixberen.sunmipos.net.parameter.ParametersPost;
import com.ixberen.sunmipos.service.ICometService;
import com.ixberen.sunmipos.utils.DesUtils;
import com.ixberen.sunmipos.utils.SharePreferencesUtils;
import com.ixberen.sunmipos.utils.SystemUtils;
import com.ixberen.sunmipos.utils.ToastUtil;
import com.orhanobut.logger.Logger;

public class LoginActivity extends BaseActivity {

    private AutoCompleteTextView login_name;
    private EditText login_password;
    private RoundTextView login;
    private TextView tv_version;
    private DesUtils desUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        ApplicationEx.getInstance().addActivity(this);
        initUI();
        initEvent();
        // initData runs after initUI because it may call login straight away, and login reads the
        // text fields.
        initData();
    }

    private void initUI() {
        login_name = findViewById(R.id.login_name);
        login_password = findViewById(R.id.login_password);
        login = findViewById(R.id.login);
        tv_version = findViewById(R.id.tv_version);
    }

    private void initData() {
        try {
            tv_version.setText(SystemUtils.getVersion(this));
            desUtils = new DesUtils();
            // The stored password is decrypted before it fills the field. If decryption throws,
            // the catch below leaves the user on the form to log in by hand.
            String loginname = SharePreferencesUtils.getString(this, "loginname", "");
            String loginpwd = SharePreferencesUtils.getString(this, "loginpwd", "");
            if (!TextUtils.isEmpty(loginname) && !TextUtils.isEmpty(loginpwd)) {
                login_name.setText(loginname);
                login_password.setText(desUtils.decrypt(loginpwd));
                login();
            } else if (!TextUtils.isEmpty(loginname)) {
                login_name.setText(loginname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // A domain saved in preferences wins, and an empty one falls back to the posurl resource.
        // For example, a fresh install uses posurl, and later launches use the domain stored after
        // the first successful login.
        String domain_name = SharePreferencesUtils.getString(getBaseContext(), "domain_name", "");
        if (TextUtils.isEmpty(domain_name)) {
            domain_name = getString(R.string.posurl);
        }
        // This is set before the request is built, because the request URL is read back from
        // ApplicationEx.
        ApplicationEx.getInstance().setDomain_name(domain_name);

        startProgressDialog();
        final String name = login_name.getText().toString();
        String password = login_password.getText().toString();
        ParametersPost parametersPost = new ParametersPost(ApplicationEx.getInstance().getDomain_name() + "login");
        parametersPost.addParameter("username", name);
        parametersPost.addParameter("password", password);
        HttpCallBack httpCallBack = new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    int errNo = jsonObject.get("errNo").getAsInt();
                    // On success each listed field must be present. Otherwise get returns null,
                    // the exception lands in the generic catch, and the user stays on this screen
                    // with no message.
                    if (errNo == 0) {
                        JsonObject resultObject = jsonObject.getAsJsonObject("result");

                        String uid = resultObject.get("uid").getAsString();
                        String loginName = resultObject.get("login_name").getAsString();
                        String nikeName = resultObject.get("nickname").getAsString();
                        String shift_num = resultObject.get("shift_num").getAsString();
                        String sid = resultObject.get("sid").getAsString();
                        String sub_id = resultObject.get("sub_id").getAsString();
                        String login_time = resultObject.get("login_time").getAsString();
                        String shopName = resultObject.get("shop_name").getAsString();
                        int type = resultObject.get("type").getAsInt();

                        // A server-provided domain replaces the current one only while the app
                        // still uses the default posurl. A returned value D becomes D followed by
                        // the fixed admin path and is kept in memory and preferences. After that
                        // the saved domain differs from posurl, so this branch is skipped.
                        if (getString(R.string.posurl).equals(ApplicationEx.getInstance().getDomain_name())) {
                            if (resultObject.has("domain_name")) {
                                String domain_name = resultObject.get("domain_name").getAsString();
                                if (!TextUtils.isEmpty(domain_name)) {
                                    domain_name = domain_name + "gaomi/admin/";
                                    ApplicationEx.getInstance().setDomain_name(domain_name);
                                    SharePreferencesUtils.putString(getBaseContext(), "domain_name", domain_name);
                                }
                            }
                        }

                        UserBean userBean = new UserBean();
                        userBean.setUid(uid);
                        userBean.setLoginName(loginName);
                        userBean.setNickname(nikeName);
                        userBean.setShift_num(shift_num);
                        userBean.setShopName(shopName);
                        userBean.setSid(sid);
                        userBean.setSub_id(sub_id);
                        userBean.setLogin_time(login_time);
                        // The POS id comes from the device through SystemUtils, not from the
                        // response.
                        userBean.setPosId(SystemUtils.getPosId(getBaseContext()));
                        userBean.setType(type);


                        ApplicationEx.getInstance().setUserBean(userBean);
                        saveUserBean(userBean);
                        // The current field text is encrypted and saved so that initData on the
                        // next launch can log in automatically.
                        String pwd = desUtils.encrypt(login_password.getText().toString());
                        SharePreferencesUtils.putString(getBaseContext(), "loginpwd", pwd);

                        //启动iComet服务
                        startICometService(userBean.getPosId());

                        Logger.d(userBean.getPosId());
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    } else {
                        // When errNo is nonzero, the server's message is shown and the user stays
                        // on the form to retry.
                        String msg = jsonObject.get("msg").getAsString();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showShort(getBaseContext(), msg);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                showNetError();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The dialog closes after success and after error alike.
                stopProgressDialog();
            }
        };
        HttpUtils.Post("login", getString(R.string.serectkey), parametersPost, httpCallBack);
    }

    /**
     * Passes the POS id to ICometService under the "uname" extra. If the service is already
     * running, calling startService again delivers a new start command with the new extra.
     */
    private void startICometService(String uname) {
        Intent intent = new Intent(getApplicationContext(), ICometService.class);
        intent.putExtra("uname", uname);
        startService(intent);
    }

}
