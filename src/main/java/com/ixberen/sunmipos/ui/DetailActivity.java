/*
 * Shows one order passed in the launching Intent and lets the operator print its receipt again.
 * initData fills the labels from the OrderEntity, reads the print mode from the logged-in user's
 * type and tries to open a lattice printer. The print button branches on that mode: type 1 records
 * the print on the server through addprint, type 2 prints through AidlUtil on a pool thread, and
 * type 3 passes the order and lattice printer to wangOrderPrint. Types 1 and 2 also call
 * sendOperation with the order number, shift number and sub id, and any other type makes the
 * button do nothing.
 */
package com.ixberen.sunmipos.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.base.BaseActivity;
import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.net.HttpUtils;
import com.ixberen.sunmipos.net.parameter.HttpCallBack;
import com.ixberen.sunmipos.net.parameter.ParametersPost;
import com.ixberen.sunmipos.utils.ToastUtil;
import com.ixberen.sunmipos.utilssunmi.AidlUtil;
import com.ixberen.sunmipos.utilssunmi.ThreadPoolManager;
import com.orhanobut.logger.Logger;

public class DetailActivity extends BaseActivity {

    private ImageView back;
    private TextView tv_oid, tv_shopName, tv_oilTraded, tv_oilPrice, tv_phone, tv_time, tv_oilNo, tv_oil_gun, tv_oilQuantity,
            tv_hongbao, tv_totalFee, tv_amount, tv_print;
    private OrderEntity entity;
    /**
     * The default of 1 is replaced in initData by the logged-in user's type before any click can
     * read it.
     */
    private int print_type = 1;
    /**
     * Stays null when opening the printer throws, and in that case the type 3 branch passes null
     * to wangOrderPrint.
     */
    private LatticePrinter latticePrinter;
    private UserBean userBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ApplicationEx.getInstance().addActivity(this);
        initUI();
        initData();
        initEvent();
    }

    private void initUI() {
        back = findViewById(R.id.back);
        tv_oid = findViewById(R.id.tv_oid);
        tv_shopName = findViewById(R.id.tv_shopName);
        tv_oilTraded = findViewById(R.id.tv_oilTraded);
        tv_oilPrice = findViewById(R.id.tv_oilPrice);
        tv_phone = findViewById(R.id.tv_phone);
        tv_time = findViewById(R.id.tv_time);
        tv_oilNo = findViewById(R.id.tv_oilNo);
        tv_oil_gun = findViewById(R.id.tv_oil_gun);
        tv_oilQuantity = findViewById(R.id.tv_oilQuantity);
        tv_hongbao = findViewById(R.id.tv_hongbao);
        tv_totalFee = findViewById(R.id.tv_totalFee);
        tv_amount = findViewById(R.id.tv_amount);
        tv_print = findViewById(R.id.tv_print);
    }

    private void initData() {
        userBean = ApplicationEx.getInstance().getUserBean();

        // Read from the same user bean as userBean above; for example, type 2 routes printing to
        // the AIDL printer.
        print_type = ApplicationEx.getInstance().getUserBean().getType();
        Resources resources = getResources();

        // If the "orderBean" extra is missing, entity is null and the first setText below throws,
        // so the caller must always supply it.
        entity = (OrderEntity) getIntent().getSerializableExtra("orderBean");

        // Each label fills the placeholder in its string resource with String.format. The shop
        // name comes from the user and not the order, tv_totalFee shows theoryTotal, and tv_amount
        // shows totalFee.
        tv_oid.setText(String.format(resources.getString(R.string.detail_oid), entity.getOrderNo()));
        tv_shopName.setText(String.format(resources.getString(R.string.detail_shopName), ApplicationEx.getInstance().getUserBean().getShopName()));
        tv_oilTraded.setText(String.format(resources.getString(R.string.detail_oilTraded), entity.getOilTraded()));
        tv_oilPrice.setText(String.format(resources.getString(R.string.detail_oilPrice), entity.getOilPrice()));
        tv_phone.setText(String.format(resources.getString(R.string.detail_phone), entity.getPhone()));
        tv_time.setText(String.format(resources.getString(R.string.detail_time), entity.getOrderTime()));
        tv_oilNo.setText(String.format(resources.getString(R.string.detail_oilNo), entity.getOilNo()));
        tv_oil_gun.setText(String.format(resources.getString(R.string.detail_oilGun), entity.getOil_gun()));
        tv_oilQuantity.setText(String.format(resources.getString(R.string.detail_oilQuantity), entity.getOilL()));
        tv_hongbao.setText(String.format(resources.getString(R.string.detail_hongbao), entity.getBonusMoney()));
        tv_totalFee.setText(String.format(resources.getString(R.string.detail_totalFee), entity.getTheoryTotal()));
        tv_amount.setText(String.format(resources.getString(R.string.detail_amount), entity.getTotalFee()));

        // A failure here is only logged, so the screen still works for print types 1 and 2.
        try {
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

        tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (print_type == 1) {
                    addprint(entity.getOrderNo());
                    // sendOperation starts right after the addprint request is queued, without
                    // waiting for its response.
                    sendOperation(entity.getOrderNo(), userBean.getShift_num(), userBean.getSub_id());
                } else if (print_type == 2) {
                    // Printing runs off the UI thread so the screen stays responsive. The failure
                    // toast is posted back with runOnUiThread because Toast must be shown from a
                    // looper thread.
                    ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the pool thread is already interrupted, the print is skipped.
                                if (!Thread.currentThread().isInterrupted()) {
                                    AidlUtil.getInstance().printIxberenText(entity, false, false);
                                }
                                // Any exception from printing or from this four-second sleep,
                                // including an interrupt, ends in the failure toast below.
                                Thread.sleep(4000);
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShort(ApplicationEx.getInstance(), "打印失败,请在商米上打印");
                                    }
                                });

                            }
                        }
                    });
                    // This runs on the UI thread as soon as the task is queued, so it is sent
                    // whether or not the print later succeeds.
                    sendOperation(entity.getOrderNo(), userBean.getShift_num(), userBean.getSub_id());
                } else if (print_type == 3) {
                    wangOrderPrint(latticePrinter, entity);
                }
            }
        });
    }

    /**
     * Posts the order number to the current domain plus "addprint" and shows the progress dialog
     * until the request finishes. An errNo of 0 is silent, and a nonzero errNo shows the server's
     * msg when it is non-empty. A missing field makes get return null, and the resulting exception
     * is only logged by the generic catch.
     */
    private void addprint(String orderSn) {
        startProgressDialog();
        ParametersPost parametersPost = new ParametersPost(ApplicationEx.getInstance().getDomain_name() + "addprint");
        parametersPost.addParameter("order_sn", orderSn);
        HttpCallBack httpCallBack = new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    int errNo = jsonObject.get("errNo").getAsInt();
                    if (errNo != 0) {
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
                // Transport failures are reported through BaseActivity's showNetError rather than
                // a server message.
                showNetError();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished follows both success and error, so the dialog closes in either case.
                stopProgressDialog();
            }
        };
        // The request is signed with the "serectkey" string resource, and the callback above
        // handles the response.
        HttpUtils.Post("addprint", getString(R.string.serectkey), parametersPost, httpCallBack);
    }

}
