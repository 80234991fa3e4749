/*
 * Marker type that declares no members of its own and only inherits CancellableTask.
 */
package com.cylalix.bluetooth.manage.callback;

import com.cylalix.task.CancellableTask;

public interface ManageCallback extends CancellableTask{
	
}
