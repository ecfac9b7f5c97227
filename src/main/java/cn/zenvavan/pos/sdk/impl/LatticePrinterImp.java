/*
 * Binder-backed lattice printer. Each call first checks canInvoke, which may fetch the service
 * again, then forwards to the remote printer. Remote events come back through a PrintEventCallback
 * registered in initExt and reach the listener via notifyEvent, which submitPrint also uses to
 * report local failures.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.service.printer.ILatticePrinterService;
import cn.zenvavan.service.printer.IPrintEventCallback;

public class LatticePrinterImp extends AbstractBaseImp implements LatticePrinter {

	static final String SERVICE_NAME = "service_lattice_printer";
	private ILatticePrinterService mService;
	/**
	 * volatile because remote callbacks arrive on binder threads while the listener is set from
	 * other threads; notifyEvent reads it once into a local.
	 */
	private volatile OnEventListener mListener;

	@Override
	public void setOnEventListener(OnEventListener listener) {
		this.mListener = listener;
	}

	@Override
	public void printText(String text, int fontSize, int align) {
		// When the service is unavailable the text is dropped without any event, unlike
		// submitPrint.
		if (canInvoke()) {
			try {
				mService.printText(text, fontSize, align);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void feed(int lines) {
		if (canInvoke()) {
			try {
				mService.feed(lines);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 服务不可用或调用失败时直接以 EVENT_ERROR 通知监听者
	 */
	@Override
	public void submitPrint() {
		if (!canInvoke()) {
			notifyEvent(EVENT_ERROR, "点阵打印服务不可用");
			return;
		}
		try {
			mService.submitPrint();
		} catch (RemoteException e) {
			e.printStackTrace();
			notifyEvent(EVENT_ERROR, e.getMessage());
		}
	}

	private void notifyEvent(int what, String info) {
		OnEventListener listener = mListener;
		if (listener != null) {
			listener.onEvent(what, info);
		}
	}

	class PrintEventCallback extends IPrintEventCallback.Stub {
		@Override
		public void onEvent(int what, String info) {
			notifyEvent(what, info);
		}
	}

	@Override
	String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	void setService(IBinder binder) {
		mService = binder == null ? null : ILatticePrinterService.Stub.asInterface(binder);
	}

	@Override
	IInterface getService() {
		return mService;
	}

	@Override
	void initExt() {
		if (mService != null) {
			try {
				// Registered on every fetch, since a freshly fetched service has no callback yet.
				mService.setEventCallback(new PrintEventCallback());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
