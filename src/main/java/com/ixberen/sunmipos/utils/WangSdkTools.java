/*
 * Thin entry point that passes the given context to the singleton WeiposImpl to start binding.
 */
package com.ixberen.sunmipos.utils;

import android.content.Context;

import cn.zenvavan.pos.sdk.impl.WeiposImpl;

/**
 * 旺POS sdk 初始化
 */
public class WangSdkTools {

    /**
     * 绑定设备核心服务；连接异步完成，之后才能 openLatticePrinter
     */
    public static void initSdk(Context context) {
        WeiposImpl.as().init(context);
    }
}
