/*
 * Content kinds; ShareController calls the ShareSender method that matches one.
 */
package com.talnevel.sharelib;

public enum ShareContentType {

    TEXT,
    IMAGE_BITMAP,
    IMAGE_BYTES,
    IMAGE_FILE,
    WEB_URL,
    FILE
}
