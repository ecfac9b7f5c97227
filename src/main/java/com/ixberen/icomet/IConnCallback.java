package com.ixberen.icomet;

/**
 * 链路的状态回调接口。
 */
public interface IConnCallback {

	/**
	 * 链路连接建立成功
	 */
	public void onSuccess();
	
	/**
	 * 链路连接主动关闭
	 */
	public void onStop();
	
	/**
	 * 链路连接断开
	 */
	public void onDisconnect();
	
	/**
	 * 建立连接失败
	 */
	public void onFail(String error);
	
	/**
	 * 尝试进行重连
	 */
	public boolean onReconnect(int count);
	
	/**
	 * 重连成功
	 */
	public void onReconnectSuccess(int count);
	
	
}
