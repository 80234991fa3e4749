package com.cylalix.audio.config;

/**
 * One <sdk> entry of config.xml: the driver class, the class holding its phone parameters and
 * the parameter class they are copied into.
 */
public class TargetInfo {
	private String config;
	private boolean defaultSdk;
	private String target;
	private String sourceDevice;
	private String outputDevice;

	public void setConfig(String config) { this.config = config; }
	public boolean isDefaultSdk() { return defaultSdk; }
	public void setDefaultSdk(boolean defaultSdk) { this.defaultSdk = defaultSdk; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
	public String getSourceDevice() { return sourceDevice; }
	public void setSourceDevice(String sourceDevice) { this.sourceDevice = sourceDevice; }
	public String getOutputDevice() { return outputDevice; }
	public void setOutputDevice(String outputDevice) { this.outputDevice = outputDevice; }
}
