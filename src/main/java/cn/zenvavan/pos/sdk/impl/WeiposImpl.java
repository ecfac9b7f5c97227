/*
 * Process-wide singleton that binds the device core service and hands out service wrappers. init
 * starts an asynchronous bind, and the ServiceConnection stores or clears the core interface.
 * checkWeiposService and AbstractBaseImp read that interface to fetch per-device binders.
 * openLatticePrinter creates one LatticePrinterImp lazily and returns it only while it can be
 * invoked. Errors are only logged, through sendInitErr.
 */
package cn.zenvavan.pos.sdk.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.service.IWeiposService;

/**
 * SDK 入口：绑定设备核心服务，由它取得各个设备服务
 */
public class WeiposImpl {
	public static final String SERVICE_PACKAGE = "cn.zenvavan.service";
	public static final String SERVICE_ACTION = "cn.zenvavan.service.IWeiposService";
	private static final String TAG = WeiposImpl.class.getSimpleName();
	private static final WeiposImpl INSTANCE = new WeiposImpl();

	/**
	 * volatile because the connection callbacks write it on the main thread while callers on other
	 * threads read it.
	 */
	private volatile IWeiposService mWeiposService;
	private LatticePrinterImp mLatticePrinter;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "core service connected: " + name);
			mWeiposService = IWeiposService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.w(TAG, "core service disconnected: " + name);
			mWeiposService = null;
		}
	};

	private WeiposImpl() {
	}

	public static WeiposImpl as() {
		return INSTANCE;
	}

	/**
	 * 绑定核心服务；连接结果异步到达，之前 checkWeiposService() 为 false
	 */
	public synchronized void init(Context context) {
		// Uses the application context so the binding is not tied to an activity's lifecycle.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mWeiposService = null;
		// Drops the old printer wrapper so the next open builds one against the new service.
		mLatticePrinter = null;
		Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
		try {
			if (!app.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
				sendInitErr("未找到设备核心服务");
			}
		} catch (SecurityException e) {
			sendInitErr(e.getMessage());
		}
	}

	public boolean checkWeiposService() {
		IWeiposService service = mWeiposService;
		return service != null && service.asBinder().isBinderAlive();
	}

	public IWeiposService getWeiposService() {
		return mWeiposService;
	}

	public void sendInitErr(String msg) {
		Log.e(TAG, "init error: " + msg);
	}

	/**
	 * 所有调用方共用一个点阵打印机；SDK 未就绪或设备不支持时抛出 IllegalStateException
	 */
	public synchronized LatticePrinter openLatticePrinter() {
		if (!checkWeiposService()) {
			throw new IllegalStateException("SDK 未初始化完成");
		}
		if (mLatticePrinter == null) {
			mLatticePrinter = new LatticePrinterImp();
		}
		// canInvoke fetches the service once more if the stored binder is null or dead.
		if (!mLatticePrinter.canInvoke()) {
			throw new IllegalStateException("不支持点阵打印");
		}
		return mLatticePrinter;
	}
}
