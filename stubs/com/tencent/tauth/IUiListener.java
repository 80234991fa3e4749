/*
 * Stand-in for QQ's open SDK (com.tencent.tauth, not served by any registry): the listener a share
 * reports to. Only the members the share library calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
