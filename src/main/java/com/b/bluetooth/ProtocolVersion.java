/*
 * Names two protocol variants as enum constants.
 */
package com.b.bluetooth;

public enum ProtocolVersion {
	/**协议32**/
	PROTOCOL_32, 
	/**协议36**/
	PROTOCOL_36
}
