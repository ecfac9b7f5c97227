/*
 * Runs the shift-change screen of the POS app. It shows the logged-in user's current shift number
 * and reads the next shift number the user types. It posts both, with the user's ids, to the
 * "changebanlance" endpoint. When the reply has errNo 0, it prints a handover slip and stores the
 * new shift number and end time on the user object and in preferences. It then finishes with
 * RESULT_OK.
 */
package com.ixberen.sunmipos.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.flyco.roundview.RoundTextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.base.BaseActivity;
import com.ixberen.sunmipos.bean.ShiftEntity;
import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.net.HttpUtils;
import com.ixberen.sunmipos.net.parameter.HttpCallBack;
import com.ixberen.sunmipos.net.parameter.ParametersPost;
import com.ixberen.sunmipos.utils.GsonUtil;
import com.ixberen.sunmipos.utils.SharePreferencesUtils;
import com.ixberen.sunmipos.utils.ToastUtil;
import com.ixberen.sunmipos.utilssunmi.AidlUtil;
import com.orhanobut.logger.Logger;

public class ShiftClassActivity extends BaseActivity {

    private ImageView back;
    private TextView tv_shift;
    private EditText et_shift_next;
    private RoundTextView bt_submit;

    //旺POS
    private LatticePrinter latticePrinter;
    /**
     * Holds the user taken from ApplicationEx in initData. ChangeShift reads its ids and current
     * shift here, and writes the new shift back after success.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_class);
        ApplicationEx.getInstance().addActivity(this);
        // initUI must run before initData, because initData writes into tv_shift. If the order
        // were swapped, that call would hit a null view.
        initUI();
        initData();
        initEvent();
    }

    private void initUI() {
        back = findViewById(R.id.back);
        tv_shift = findViewById(R.id.tv_shift);
        et_shift_next = findViewById(R.id.et_shift_next);
        bt_submit = findViewById(R.id.bt_submit);

    }

    private void initData() {
        userBean = ApplicationEx.getInstance().getUserBean();
        // A null user or shift number would throw here, since neither is checked.
        tv_shift.setText(userBean.getShift_num());

        try {
            // Opening the lattice printer can fail on devices without it. The error is only
            // logged, and latticePrinter stays null.
            latticePrinter = WeiposImpl.as().openLatticePrinter();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(e.getMessage());
        }

    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeShift();
            }
        });

    }


    private void ChangeShift(){

        String classNums=et_shift_next.getText().toString();

        // An empty entry is rejected before any request is sent. The text is not trimmed, so a
        // lone space passes this check.
        if(TextUtils.isEmpty(classNums)){
            ToastUtil.showShort(ShiftClassActivity.this,"请输入班号");
            return;
        }

        // This is an exact string match. With "A1" as the current shift, "A1" is refused, but "A1
        // " or "a1" goes on to the server.
        if( userBean.getShift_num().equals(classNums)){
            ToastUtil.showShort(ShiftClassActivity.this,"不能换相同的班");
            return;
        }

        // The dialog opened here is closed only in onFinished, which follows both the success and
        // the error callbacks.
        startProgressDialog();
        ParametersPost parametersPost = new ParametersPost(ApplicationEx.getInstance().getDomain_name()+"changebanlance");
        parametersPost.addParameter("sub_id",userBean.getSub_id());
        parametersPost.addParameter("shift_num",userBean.getShift_num());
        parametersPost.addParameter("shift_num_next",classNums);
        parametersPost.addParameter("posid",userBean.getPosId());
        parametersPost.addParameter("login_name",userBean.getLoginName());

        HttpCallBack httpCallBack= new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    if (jsonObject.get("errNo").getAsInt() == 0) {
                        ShiftEntity shiftEntity = GsonUtil.GsonToBean(jsonObject.getAsJsonObject("result").toString(), ShiftEntity.class);
                        // The previous shift is copied from userBean before it is overwritten
                        // below, so the printed slip can show both the old and the new shift.
                        shiftEntity.setLast_classNum(userBean.getShift_num());
                        //换班打印；打印失败只提示，换班照样保存
                        try {
                            // Type 2 users print through the Sunmi AIDL helper: a formatted slip
                            // is built from the entity fields, unless the server sent ready-made
                            // text, which is printed as given. Type 3 users print on the lattice
                            // printer. Any other type prints nothing.
                            if (ApplicationEx.getInstance().getUserBean().getType() == 2) {
                                if (shiftEntity.getText() == null) {
                                    AidlUtil.getInstance().printIxberenShiftText(shiftEntity, false, false);
                                } else {
                                    AidlUtil.getInstance().printIxberenCustomText(shiftEntity.getText(), false);
                                }
                            } else if (ApplicationEx.getInstance().getUserBean().getType() == 3) {
                                wangShiftPrint(latticePrinter,shiftEntity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShort(ApplicationEx.getInstance(), "打印失败,请在商米上打印");
                        }
                        //保存数据
                        userBean.setLogin_time(shiftEntity.getEndTime());
                        userBean.setShift_num(shiftEntity.getClassNum());

                        // The new shift number and end time are stored under "class_no" and
                        // "shift_class_time".
                        SharePreferencesUtils.putString(getBaseContext(), "class_no", shiftEntity.getClassNum());
                        SharePreferencesUtils.putString(getBaseContext(),"shift_class_time", shiftEntity.getEndTime());

                        Intent returnIntent = new Intent();
                        // RESULT_OK tells the calling screen that the shift changed.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();

                    } else {
                        // On a non-zero errNo, the server message is shown only if it is
                        // non-empty. The screen stays open so the user can retry. If "msg" is
                        // absent, the outer catch shows the generic data error instead.
                        String msg = jsonObject.get("msg").getAsString();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showShort(getBaseContext(), msg);
                        }
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                    ToastUtil.showShort(getBaseContext(), "换班数据有误");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                    ToastUtil.showShort(getBaseContext(), "换班数据有误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network failures show the shared error message and leave the user's shift
                // unchanged.
                showNetError();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                stopProgressDialog();
            }
        };
        // Post receives the endpoint name again, a key string from resources, the parameters and
        // the callback.
        HttpUtils.Post("changebanlance",getString(R.string.serectkey),parametersPost,httpCallBack);
    }
}
