/*
 * Gives access to the tab UI service's app custom-set list, fetched by name from the parent's
 * IWeiposService. The constructor binds at once when the parent's service check passes. Before
 * each remote call, checkSelf checks that the binder is alive and answers a ping, and rebinds
 * through init when it does not. A missing service or a RemoteException is reported through
 * parent.sendInitErr, and failed calls return null or false.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.TabUIManager;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.tabui.ITabUIService;

import java.util.List;

public class TabUIManagerImp implements TabUIManager{
	public static String SERVICE_NAME = "service_tab_ui";    
	private ITabUIService mITabUIService;	
	private WeiposImpl parent;
	private String TAG = TabUIManagerImp.class.getSimpleName();
	
	public TabUIManagerImp() {
		Log.i(TAG, "create " + TabUIManagerImp.class.getSimpleName());
		parent = WeiposImpl.as();	
		if(parent.checkWeiposService()){
			init();
		}
	}
	@Override
	public void destory() {
		
	}
		
	private void init(){
		Log.i(TAG, "init UIManagerImp");
		IWeiposService service = parent.getWeiposService();
		
		try {
			IBinder tabUiSer = service.getService(SERVICE_NAME);
			if(tabUiSer != null){
				mITabUIService = ITabUIService.Stub
						.asInterface(tabUiSer);
			} else {
				// The %s is filled with SERVICE_NAME.
				String msg = "不支持 %s能力！";
				parent.sendInitErr(String.format(msg, SERVICE_NAME));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}
	
	/**
	 * The proxy counts as usable only if its binder is alive and pingBinder succeeds; otherwise it
	 * is cleared and init runs once, which may leave it null.
	 */
	private void checkSelf(){
		boolean ok = true;
		if(mITabUIService != null){
			IBinder b = mITabUIService.asBinder();
			if(b.isBinderAlive()){
				ok = b.pingBinder();
			} else {
				ok = false;
			}
		} else {
			ok = false;
		}
		if(!ok){
			mITabUIService = null;
			init();
		}
	}
	@Override
	public List<String> getAppCustomSet() {
		// A null proxy skips checkSelf, so no rebind is tried here and null is returned.
		if(parent.checkWeiposService() && mITabUIService != null){
			checkSelf();
			try {
				return mITabUIService.getAppCustomSet();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	@Override
	public boolean setAppCustomSet(String app) {
		if(parent.checkWeiposService() && mITabUIService != null){
			checkSelf();
			try {
				return mITabUIService.setAppCustomSet(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	@Override
	public boolean removeAppCustomSet(String app) {
		if(parent.checkWeiposService() && mITabUIService != null){
			checkSelf();
			try {
				return mITabUIService.removeAppCustomSet(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
}
