package com.ixberen.sunmipos.net.parameter;

import org.xutils.common.Callback;

public class HttpProgressCallBack<File> implements Callback.ProgressCallback<File> {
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
  public void onSuccess(File result) {
  }

  @Override
  public void onWaiting() {
  }

}
