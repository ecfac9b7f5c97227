/*
 * Shows the app version, this device's POS id and an image fetched from a URL built from that id,
 * then keeps reporting network speed and ping while the screen is open. onCreate finds the views,
 * fills them and starts a NetSpeedTimer whose results come back as Messages on the handler, which
 * writes them into two labels. onDestroy stops the timer so it no longer posts to this activity's
 * handler once the screen is gone.
 */
package com.ixberen.sunmipos.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.base.BaseActivity;
import com.ixberen.sunmipos.utils.NetSpeed;
import com.ixberen.sunmipos.utils.NetSpeedTimer;
import com.ixberen.sunmipos.utils.SystemUtils;

import org.xutils.x;

public class AboutActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_version, tv_sign, tv_net_rate, tv_net_ping_time;
    private ImageView iv_ewm;
    private String posId;
    private NetSpeedTimer mNetSpeedTimer;


    /**
     * Created during construction on the main thread, so this Handler uses the main looper and its
     * callback may update views directly. Each message's what field picks the label, and obj
     * carries the already formatted text.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NetSpeedTimer.WHAT_NET_SPEED:
                    //网速
                    String netSpeed = (String) msg.obj;
                    Log.i(TAG, "current net speed  = " + netSpeed);
                    tv_net_rate.setText("当前网速：" + netSpeed);
                    break;
                case NetSpeedTimer.WHAT_PING_TIME:
                    //PING
                    String pingTime = (String) msg.obj;
                    tv_net_ping_time.setText("ping：" + pingTime);
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ApplicationEx.getInstance().addActivity(this);
        initUI();
        initData();
        initEvent();
    }

    private void initUI() {
        back = findViewById(R.id.back);
        iv_ewm = findViewById(R.id.iv_ewm);
        tv_version = findViewById(R.id.tv_version);
        tv_sign = findViewById(R.id.tv_sign);
        tv_net_rate = findViewById(R.id.tv_net_rate);
        tv_net_ping_time = findViewById(R.id.tv_net_ping_time);
    }

    private void initData() {
        posId = ApplicationEx.getInstance().getUserBean().getPosId();
        tv_version.setText(SystemUtils.getVersion(this));
        tv_sign.setText(posId);

        // The POS id is appended as the text query parameter; the xUtils image loader downloads
        // the picture and binds it into the ImageView.
        String url = "http://qr.liantu.com/api.php?text=" + posId;
        x.image().bind(iv_ewm, url);

        //网速监听
        mNetSpeedTimer = new NetSpeedTimer(
                this,
                new NetSpeed(),
                handler).setDelayTime(1000).setPeriodTime(2000);
        // The first sample arrives after 1000 ms and then every 2000 ms, so the labels update at
        // about 1 s, 3 s, 5 s and so on.
        mNetSpeedTimer.startSpeedTimer();
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onDestroy runs before initData assigned the timer,
        // for example after initData threw.
        if (null != mNetSpeedTimer) {
            mNetSpeedTimer.stopSpeedTimer();
        }
        super.onDestroy();
    }
}
