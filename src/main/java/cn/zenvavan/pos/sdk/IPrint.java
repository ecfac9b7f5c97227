/*
 * Shared printer contract: event codes 0 to 4 reach a listener, set through setOnEventListener,
 * together with an info string.
 */
package cn.zenvavan.pos.sdk;

/**
 * 打印机公共定义：事件码与事件监听
 */
public interface IPrint {

	/** 打印完成 */
	int EVENT_OK = 0;
	/** 缺纸 */
	int EVENT_NO_PAPER = 1;
	/** 打印头过热 */
	int EVENT_HIGH_TEMP = 2;
	/** 打印机忙 */
	int EVENT_BUSY = 3;
	/** 其他错误，详情见 info */
	int EVENT_ERROR = 4;

	interface OnEventListener {
		void onEvent(int what, String info);
	}

	void setOnEventListener(OnEventListener listener);
}
