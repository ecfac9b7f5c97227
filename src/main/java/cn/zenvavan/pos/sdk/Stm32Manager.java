package cn.zenvavan.pos.sdk;

import android.os.Handler;

/**
 * STM32 协处理器
 */
public interface Stm32Manager {

	void destory();

	void clearAll();

	String getVersion();

	/** 事件以 Message.what 的形式发给该 Handler */
	void setCallbackHandler(Handler handler);
}
