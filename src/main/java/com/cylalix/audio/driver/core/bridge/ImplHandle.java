/*
 * Empty class; ReflectionBridge declares a private static field of this type.
 */
package com.cylalix.audio.driver.core.bridge;

public class ImplHandle {

}
