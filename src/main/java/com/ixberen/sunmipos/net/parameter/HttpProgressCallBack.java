/*
 * Gives every xUtils progress-callback method an empty body, so a caller can subclass it and
 * override only the events it needs, such as onLoading with its total and current progress.
 */
package com.ixberen.sunmipos.net.parameter;

import org.xutils.common.Callback;

public class HttpProgressCallBack<ResultType> implements Callback.ProgressCallback<ResultType> {
  @Override
  public void onCancelled(CancelledException cex) {
  }

  @Override
  public void onError(Throwable ex,boolean isOnCallback) {
  }

  @Override
  public void onFinished() {
  }

  @Override
  public void onLoading(long total, long current, boolean isDownloading) {
  }

  @Override
  public void onStarted() {
  }

  @Override
  public void onSuccess(ResultType result) {
  }

  @Override
  public void onWaiting() {
  }

}
