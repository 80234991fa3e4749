/*
 * Holds a code byte array exactly as passed, without copying it.
 */
package com.melvelia.oaf.datahub.protocol;

public class RequestACK {
	private byte[] code;
	public RequestACK(byte[] code){
		this.code = code;
	}
	public byte[] getCode() {
		return code;
	}
}
