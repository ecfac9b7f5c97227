/*
 * Application object that holds process-wide state: a static self reference, the chosen domain
 * name, the logged-in user and the last print time. It also keeps a list of live activities so
 * that the whole app can be closed or restarted. onCreate must run first: it records the instance,
 * creates the activity list, connects the printer service and initialises xUtils and the SDK
 * helper. lastPrintTime is cached in memory and persisted under the preferences key
 * "lastPrintTime".
 */
package com.ixberen.sunmipos.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.utils.SharePreferencesUtils;
import com.ixberen.sunmipos.utils.WangSdkTools;
import com.ixberen.sunmipos.utilssunmi.AidlUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

public class ApplicationEx extends Application {
    private long lastPrintTime;
    private String domain_name;  //域名
    private static ApplicationEx applicationEx;
    private List<Activity> activityList;
    private UserBean userBean; //用户信息

    /**
     * Returns the instance recorded in onCreate. If called before that, it creates and caches a
     * plain object that the system never started.
     */
    public static ApplicationEx getInstance() {
        if (applicationEx == null) {
            applicationEx = new ApplicationEx();
        }
        return applicationEx;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance returns this running instance to every later
        // caller.
        applicationEx = this;
        activityList = new LinkedList<>();
        AidlUtil.getInstance().connectPrinterService(this);
        //xUtils3初始化
        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志

        WangSdkTools.initSdk(this);
    }

    public String getDomain_name() {
        return domain_name;
    }

    public void setDomain_name(String domain_name) {
        this.domain_name = domain_name;
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 从容器中移除Activity（每次添加都移除）
     */
    public void removeActivity(Activity activity) {
        // Removes every occurrence, so an activity added more than once is still fully dropped.
        activityList.removeAll(Collections.singleton(activity));
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exitApp() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Terminates the process after the finish requests, so nothing registered outside the list
        // survives.
        System.exit(0);
    }

    /**
     * 重启应用
     */
    public void restartApp(final Class<?> cls) {
        //第一步：finish()所有activity
        for (Activity activity : activityList) {
            activity.finish();
        }
        //第二步：在application中开启主activity
        //这里设置1.5秒的延迟时间
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ApplicationEx.getInstance(), cls);
                // NEW_TASK is required because the start comes from the application context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 1500);
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public long getLastPrintTime() {
        // Zero doubles as "not loaded". A stored value of 0 is therefore re-read from preferences
        // on each call until a nonzero time is set.
        if(lastPrintTime == 0)
            lastPrintTime = SharePreferencesUtils.getLong(this,"lastPrintTime",0);
        return lastPrintTime;
    }

    public void setLastPrintTime(long lastPrintTime) {
        this.lastPrintTime = lastPrintTime;
        // Writes through to preferences so the value survives a process restart and is found by
        // the lazy load in the getter.
        SharePreferencesUtils.putLong(getBaseContext(),"lastPrintTime",this.lastPrintTime);
    }
}
