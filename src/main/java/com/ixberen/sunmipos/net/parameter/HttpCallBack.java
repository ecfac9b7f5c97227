/*
 * Base xUtils request callback: logs a successful result and any non-null error message through
 * Logger, and does nothing on cancel or finish; subclasses call super to keep this logging.
 */
package com.ixberen.sunmipos.net.parameter;

import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;

public class HttpCallBack<ResultType> implements Callback.CommonCallback<ResultType> {

  @Override
  public void onSuccess(ResultType result) {
    Logger.d(result);
  }

  @Override
  public void onError(Throwable ex, boolean isOnCallback) {
    if(ex!=null && ex.getMessage()!=null){
      Logger.d(ex.getMessage());
    }
  }

  @Override
  public void onCancelled(CancelledException cex) {

  }

  @Override
  public void onFinished() {

  }
}
