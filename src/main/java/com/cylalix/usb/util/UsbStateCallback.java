/*
 * State changes that UsbListener's handler reports to the app, one method per event.
 */
package com.cylalix.usb.util;

public interface UsbStateCallback { 
	 
	 public void  onUsbConnected();
	 public void  onPermissionDenied();
	 public void  onDetached();
	 public void  onConnectionClosed();
	 public void  onCommandSent();
	 public void  onCommandFailed();
	 
}
