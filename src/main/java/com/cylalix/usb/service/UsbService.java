/*
 * Ties USB services to CancellableTask with the same three type parameters, adding no members.
 */
package com.cylalix.usb.service;

import com.cylalix.task.CancellableTask;

public interface UsbService<T,V,D> extends CancellableTask<T, V, D> {
   
}
