/*
 * Callback for an asynchronous request yielding T: onStatus receives the Disposable, onData the
 * result, and onFailure an ApiError.
 */
package com.talnevel.welriren.data.callback;

import com.talnevel.baselib.net.exception.ApiError;

import io.reactivex.disposables.Disposable;

public interface PosListener<T> {
  public void onStatus(Disposable data);

  public void onData(T data);

  public void onFailure(ApiError apiError);
}
