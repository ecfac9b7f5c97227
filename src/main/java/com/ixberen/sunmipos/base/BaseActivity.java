/*
 * Base activity for the app's screens. It locks portrait orientation, registers with ApplicationEx
 * for app-wide exit and restart, hides the soft keyboard on resume and manages one reusable
 * progress dialog. It also offers intent shortcuts and saves the logged-in user's fields to
 * preferences. sendOperation posts a click log with ping and traffic figures, and the two lattice
 * print helpers attach a result listener to a LatticePrinter before starting a print job. Print
 * events come back through runOnUiThread and are shown in a dialog.
 */
package com.ixberen.sunmipos.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.LatticePrinter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.bean.PingNetEntity;
import com.ixberen.sunmipos.bean.ShiftEntity;
import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.net.HttpUtils;
import com.ixberen.sunmipos.net.parameter.HttpCallBack;
import com.ixberen.sunmipos.net.parameter.ParametersPost;
import com.ixberen.sunmipos.utils.CustomProgressDialog;
import com.ixberen.sunmipos.utils.NetSpeed;
import com.ixberen.sunmipos.utils.PingNet;
import com.ixberen.sunmipos.utils.SharePreferencesUtils;
import com.ixberen.sunmipos.utils.SystemUtils;
import com.ixberen.sunmipos.utils.TimeUtil;
import com.ixberen.sunmipos.utils.ToastUtil;
import com.ixberen.sunmipos.utils.WangToolsUtil;
import com.orhanobut.logger.Logger;

public class BaseActivity extends AppCompatActivity {
    private InputMethodManager inputMethodManager;
    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registers every activity so exitApp() and restartApp() can finish it; onDestroy removes it.
        ApplicationEx.getInstance().addActivity(this);
        // Fetched here because showSoftInput and hideSoftInput use it, including the call in
        // onResume.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //隐藏软键盘
        hideSoftInput(getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps a showing dialog from outliving its activity window.
        stopProgressDialog();
        ApplicationEx.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Reuses the existing dialog, so repeated calls show one dialog rather than stacking several.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        progressDialog.show();
    }

    public void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next startProgressDialog builds a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * 弹出网络错误提示
     */
    public void showNetError() {
        ToastUtil.showShort(getBaseContext(), "网络错误");
    }

    protected void startIntent(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void startIntentForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    protected void startIntentForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
    }

    protected void startIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    protected void showSoftInput(View view) {
        inputMethodManager.showSoftInput(view, 0);
    }

    public void hideSoftInput(View view) {
        // The token comes from the passed view's window, so any view attached to this window
        // works.
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * 重写返回键
     */
    @Override
    public void onBackPressed() {
        // Plain finish with no extra behaviour; subclasses override this to change what back does.
        finish();
    }

    /**
     * 保存用户信息
     */
    public void saveUserBean(UserBean userBean) {
        // Each UserBean field is stored under its own preferences key. Some keys differ from the
        // getter names: shift_num goes under "class_no", login_time under "shift_class_time", and
        // type under "print_type".
        SharePreferencesUtils.putString(getBaseContext(), "loginname", userBean.getLoginName());
        SharePreferencesUtils.putString(getBaseContext(), "posId", userBean.getPosId());
        SharePreferencesUtils.putString(getBaseContext(), "sid", userBean.getSid());// 站id
        SharePreferencesUtils.putString(getBaseContext(), "sub_id", userBean.getSub_id());// 子站id
        SharePreferencesUtils.putString(getBaseContext(), "class_no", userBean.getShift_num());// 班次号
        SharePreferencesUtils.putString(getBaseContext(), "shopName", userBean.getShopName());
        SharePreferencesUtils.putString(getBaseContext(), "shift_class_time", userBean.getLogin_time());// 上班打卡时间（班开始）
        SharePreferencesUtils.putInt(getBaseContext(), "print_type", userBean.getType());
    }

    /**
     * 上报点击日志及网络状态
     */
    protected void sendOperation(String order_sn, String banlance, String shop_id) {
        //判断网络速度
        PingNetEntity entity = new PingNetEntity("ping-host.example", 3, 5, new StringBuffer());
        // The ping entity is filled in and returned; only its ping time is used below.
        entity = PingNet.ping(entity);
        String pingTime = entity.getPingTime();
        NetSpeed netSpeed = new NetSpeed();
        // The value returned for this app's uid is joined with the ping time as "value_pingTime"
        // in the net_speed field.
        long nowRxBytes = netSpeed.getNetSpeed(getApplication().getApplicationInfo().uid);


        // The endpoint is built from the domain set on ApplicationEx, so setDomain_name must have
        // run first or the URL starts with "null".
        String url = ApplicationEx.getInstance().getDomain_name() + "clicklog";
        ParametersPost post = new ParametersPost(url);
        post.addParameter("order_sn", order_sn);
        post.addParameter("net_speed", nowRxBytes + "_" + pingTime);
        post.addParameter("banlance", banlance);
        post.addParameter("shop_id", shop_id);
        post.addParameter("ip", SystemUtils.getOutNetIP(this, 1));
        post.addParameter("click_time", TimeUtil.getCurrentTime());
        post.addParameter("type", 1);

        HttpCallBack httpCallBack = new HttpCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JsonParser jsonParser = new JsonParser();
                    // Reading errNo only confirms that the reply is a JSON object with that field;
                    // the value itself is discarded.
                    JsonObject jsonObject = jsonParser.parse(s).getAsJsonObject();
                    jsonObject.get("errNo").getAsInt();

                } catch (JsonSyntaxException jsonSyntaxException) {
                    jsonSyntaxException.printStackTrace();
                    Logger.d(jsonSyntaxException.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        };
        // Sends the request through HttpUtils with the endpoint name and a string resource; the
        // result arrives only through the callback above.
        HttpUtils.Post("clicklog", getString(R.string.serectkey), post, httpCallBack);


    }

    /**
     * 点阵打印
     */
    protected void wangOrderPrint(final LatticePrinter latticePrinter, OrderEntity orderEntity) {
        // A null printer means the SDK has not finished starting; the user is told to retry and
        // nothing prints.
        if (latticePrinter == null) {
            Toast.makeText(this, "尚未初始化点阵打印sdk，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener is set before printing so that events raised by this job reach it; it
        // replaces any earlier listener.
        latticePrinter.setOnEventListener(new IPrint.OnEventListener() {
            @Override
            public void onEvent(final int what, final String info) {
                //这里可能会涉及到ui操作，放到主线程中执行
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String msg = WangToolsUtil.getPrintErrorInfo(what, info);
                        // An empty or null message from getPrintErrorInfo means there is nothing
                        // to report, so no dialog opens.
                        if (msg == null || msg.length() < 1)
                            return;
                        showResultInfo("打印", "打印结果信息", msg);
                    }
                });

            }
        });
        // The helper builds and sends the order receipt; outcomes come back only through the
        // listener set above.
        WangToolsUtil.printLattice(this, latticePrinter, orderEntity);
    }

    /**
     * 点阵打印
     */
    protected void wangShiftPrint(final LatticePrinter latticePrinter, ShiftEntity shiftEntity) {
        // Same guard and listener as the order print, but for a shift summary printed through
        // printShiftLattice.
        if (latticePrinter == null) {
            Toast.makeText(this, "尚未初始化点阵打印sdk，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        latticePrinter.setOnEventListener(new IPrint.OnEventListener() {
            @Override
            public void onEvent(final int what, final String info) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String msg = WangToolsUtil.getPrintErrorInfo(what, info);
                        if (msg == null || msg.length() < 1)
                            return;
                        showResultInfo("打印", "打印结果信息", msg);
                    }
                });

            }
        });
        WangToolsUtil.printShiftLattice(this, latticePrinter, shiftEntity);
    }

    private void showResultInfo(String title, String msgName, String msgValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message reads "name:value", for example "打印结果信息:" followed by the printer's text.
        builder.setMessage(msgName + ":" + msgValue);
        builder.setTitle(title);
        // Both buttons only dismiss, so the dialog just reports the result and starts no further
        // action.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
