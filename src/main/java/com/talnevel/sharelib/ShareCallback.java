/*
 * Empty interface that each ShareSender share method accepts as its callback.
 */
package com.talnevel.sharelib;

public interface ShareCallback {

}
