/*
 * Holds the instruction, parameter bytes and response code of a reply, storing each array
 * reference as passed with no checks.
 */
package com.melvelia.oaf.datahub.protocol;

public class RespondData{
	private byte[] instruction;
	private byte[] params;
	private byte[] respcode;
	public RespondData(byte[] instruction, byte[] params, byte[] respcode) {
		super();
		this.instruction = instruction;
		this.params = params;
		this.respcode = respcode;
	}
	public byte[] getInstruction() {
		return instruction;
	}
	public byte[] getParams() {
		return params;
	}
	public byte[] getRespcode() {
		return respcode;
	}
}
