/*
 * Holds an instruction, its parameter bytes and an overtime value. The arrays are kept as passed,
 * and the overtime always ends up between 3000 and 255000.
 */
package com.melvelia.oaf.datahub.protocol;

public class RequestData{
	private byte[] instruction;
	private byte[] params;
	private int insovertime;
	public RequestData(byte[] instruction, byte[] params) {
		super();
		this.instruction = instruction;
		this.params = params;
		// The two-argument form uses the lower bound 3000.
		insovertime = 3000;
	}
	public RequestData(byte[] instruction, byte[] params,int insovertime) {
		super();
		this.instruction = instruction;
		this.params = params;
		// clamp to [3000, 255000]
		if(insovertime<3000){
			this.insovertime = 3000;
		}else if(insovertime>255000){
			this.insovertime = 255000;
		}else{
			this.insovertime = insovertime;
		}
	}
	public int getInsovertime(){
		return insovertime;
	}
	public byte[] getInstruction() {
		return instruction;
	}
	public byte[] getParams() {
		return params;
	}
	
}
