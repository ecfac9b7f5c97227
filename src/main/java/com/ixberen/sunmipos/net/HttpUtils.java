/*
 * Static helpers over the xUtils HTTP client, each returning a Cancelable for its request. Only
 * Post signs the request: initPostParameters adds posid, uid, appid, time, version and an MD5
 * token to the params before sending. Get, PostProgress and both DownLoadFile variants send
 * exactly what they are given. The two downloads build fresh RequestParams from the URL and turn
 * on auto-resume and a save path.
 */
package com.ixberen.sunmipos.net;

import android.text.TextUtils;

import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.net.parameter.HttpCallBack;
import com.ixberen.sunmipos.net.parameter.ParametersGet;
import com.ixberen.sunmipos.net.parameter.ParametersPost;
import com.ixberen.sunmipos.utils.Md5Util;
import com.ixberen.sunmipos.utils.SystemUtils;
import com.ixberen.sunmipos.utils.TimeUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtils {

    /**
     * get
     */
    public static <T> Callback.Cancelable Get(ParametersGet params, HttpCallBack<T> callBack) {
        return x.http().get(params, callBack);
    }

    /**
     * post
     */
    public static <T> Callback.Cancelable Post(String keys, String appSecret, ParametersPost params, final HttpCallBack<T> callBack) {
        // Signing must run before post so the added fields go out with the request; the caller's
        // params object is changed in place and carries those fields afterwards.
        initPostParameters(params, keys, appSecret);
        return x.http().post(params, callBack);
    }

    /**
     * post，不添加公共参数
     */
    public static <T> Callback.Cancelable PostProgress(String keys, String appSecret, ParametersPost params, final Callback.ProgressCallback<T> callback) {
        return x.http().post(params, callback);
    }

    /**
     * 断点下载  需要传一个进度回调的实现类
     *
     * @param url      下载的文件的原始路径
     * @param filePath 文件保存到本地的路径
     */
    public static <T> Callback.Cancelable DownLoadFile(String url, String filePath, final Callback.ProgressCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        //设置断点续传
        params.setAutoResume(true);
        params.setSaveFilePath(filePath);
        return x.http().get(params, callback);
    }

    /**
     * 断点下载 调用后会自动调用 HttpCallBack<T> 接口里的方法
     *
     * @param url      下载的文件的原始路径
     * @param filePath 文件保存到本地的路径
     */
    public static <T> Callback.Cancelable DownLoadFile(String url, String filePath, final HttpCallBack<T> callback) {
        RequestParams params = new RequestParams(url);
        //设置断点续传
        params.setAutoResume(true);
        params.setSaveFilePath(filePath);
        return x.http().get(params, callback);
    }

    /**
     * 初始化公共参数
     */
    private static void initPostParameters(ParametersPost params, String signKey, String signSecret) {
        String appId = ApplicationEx.getInstance().getString(R.string.appid);
        // The same time string is both hashed into the token and sent as the time field, so the
        // two always agree.
        String time = TimeUtil.getCurrentTime() + "";
        String uid = "";
        String fuid = params.getStringParameter("uid");
        UserBean userBean = ApplicationEx.getInstance().getUserBean();
        // uid stays empty unless the caller set a non-empty uid parameter; in that case the empty
        // string is what gets signed.
        if (!TextUtils.isEmpty(fuid))
            uid = fuid;
        String token = getToken(uid, appId, time, signKey, signSecret);

        // The choice depends on the stored user's uid, not the request uid. A logged-in user with
        // a non-empty uid supplies posId; otherwise SystemUtils reads this device's id.
        String posId = userBean != null && !TextUtils.isEmpty(userBean.getUid())
                ? userBean.getPosId()
                : SystemUtils.getPosId(ApplicationEx.getInstance());//设备id

        params.addParameter("posid", posId);//设备id
        params.addParameter("uid", uid); //用户id
        params.addParameter("appid", appId);//产品id
        params.addParameter("time", time); //时间戳
        params.addParameter("version", SystemUtils.getVersion(ApplicationEx.getInstance()));//应用版本号
        params.addParameter("token", token); //签名
    }

    private static String getToken(String uid, String appId, String time, String signKey, String signSecret) {
        // MD5 over appId, secret, time, key and uid joined in that order with no separators. An
        // empty uid simply adds nothing at the end, and reordering the parts changes every token.
        return Md5Util.getStringMd5(appId + signSecret + time + signKey + uid);
    }
}
