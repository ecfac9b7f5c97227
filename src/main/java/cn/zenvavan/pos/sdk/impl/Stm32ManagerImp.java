/*
 * Bridges SDK calls to a remote STM32 service reached through a binder. setService turns the
 * binder into a proxy, and initExt then registers a callback with that proxy. The callback passes
 * each event type to the current Handler as an empty message. Each call returns null or does
 * nothing when canInvoke is false or the remote call fails.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Stm32Manager;
import cn.zenvavan.service.stm32.IEventCallback;
import cn.zenvavan.service.stm32.IStm32Service;

public class Stm32ManagerImp extends AbstractBaseImp implements Stm32Manager {
	
	static final String SERVICE_NAME = "service_stm32";	
	/**
	 * Holds null until setService receives a non-null binder.
	 */
	private IStm32Service mIStm32Service;
	/**
	 * May be replaced at any time; events that arrive while it is null are dropped.
	 */
	private Handler mHandler;

	@Override
	public void destory() {
		
	}

	@Override
	public void clearAll() {
		if(canInvoke()){
			try {
				mIStm32Service.clearAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}			
		}
	}

	@Override
	public String getVersion() {
		if(canInvoke()){
			try {
				return mIStm32Service.getVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Returned when canInvoke is false or the remote call throws.
		return null;
	}		
	 
	@Override
	public void setCallbackHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * The event type becomes the message's what field, so the Handler's own thread does the work.
	 */
	class  IEventCallbackImpl extends IEventCallback.Stub{

		@Override
		public void onEventCallback(int eventType) throws RemoteException {
			if(mHandler != null){
				mHandler.sendEmptyMessage(eventType);
			}
		}
		
	}

	@Override
	String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	/**
	 * 设置服务
	 */
	void setService(IBinder binder) {
		// Cleared first so that a null binder leaves no proxy from an earlier bind.
		mIStm32Service = null;
		if(binder != null){
			mIStm32Service = IStm32Service.Stub.asInterface(binder);
		}
	}
	
	@Override
	IInterface getService() {
		return mIStm32Service;
	}

	@Override
	void initExt() {
		// Has no effect until setService has stored a proxy; each call registers a new callback
		// object.
		if(mIStm32Service != null){
			try {
				mIStm32Service.setEventCallback(new IEventCallbackImpl());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
