/*
 * Device models that CommandFactory can build command tables for.
 */
package com.cylalix.device.command;

public enum DeviceModel {
	TY_71143, TY_71142, Empty;
}
