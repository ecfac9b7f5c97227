/*
 * Base for device service wrappers. The constructor asks the core service held by WeiposImpl for a
 * binder by name, hands it to the subclass through setService, then runs initExt. canInvoke
 * fetches again when the service is missing or its binder is dead.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 设备服务封装的基类：按 getServiceName() 从核心服务取得 binder
 */
public abstract class AbstractBaseImp {

	/**
	 * The abstract hooks run before subclass field initializers, so a field set in setService or
	 * initExt must have no initializer, or that initializer would overwrite it.
	 */
	AbstractBaseImp() {
		fetchService();
	}

	abstract String getServiceName();

	abstract void setService(IBinder binder);

	abstract IInterface getService();

	/** 取得服务后的额外初始化（如注册回调） */
	abstract void initExt();

	private void fetchService() {
		WeiposImpl parent = WeiposImpl.as();
		IBinder binder = null;
		if (parent.checkWeiposService()) {
			try {
				binder = parent.getWeiposService().getService(getServiceName());
				if (binder == null) {
					parent.sendInitErr("不支持 " + getServiceName() + " 能力！");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				parent.sendInitErr(e.getMessage());
			}
		}
		// Runs even with a null binder, so an old service is cleared; initExt then runs too and
		// must cope with a null service.
		setService(binder);
		initExt();
	}

	/**
	 * 服务为空或其 binder 已死亡时重新获取；返回服务是否可调用
	 */
	protected boolean canInvoke() {
		IInterface service = getService();
		if (service == null || !service.asBinder().isBinderAlive()) {
			fetchService();
			service = getService();
		}
		return service != null;
	}
}
