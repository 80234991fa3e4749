/*
 * Wraps one of three connection-parameter objects, chosen by a RequestType, behind a single
 * request that can be duplicated. The constructor copies the object passed in into the slot for
 * that type. copy() and clone() then duplicate each non-null slot through that slot's own copy()
 * method, and toString reports only the audio-jack slot.
 */
package com.teltalor.het.audio;

import com.teltalor.het.ble.ProfileData;
import com.teltalor.het.setting.CommParamLoader;
import com.teltalor.het.setting.CommSession;
import com.teltalor.het.setting.MtuProvider;

public class ExchangeRequest implements Cloneable {	
	private CommSession	audioJackInfo = new CommSession();
	private ProfileData	bluetoothInfo = new ProfileData();
	public static enum RequestType {TYPE_AUDIOJACK, TYPE_BLUETOOTH, TYPE_BLE };
	private RequestType	type;
	private MtuProvider	bleInfo;
	 
	public ExchangeRequest() {
	}

	/**
	 * obj must be an instance of the class for requestType, or the cast throws ClassCastException,
	 * and a null requestType makes the switch throw NullPointerException. Slots that are not
	 * chosen keep their initial values: default-constructed for the two info objects, null for
	 * bleInfo.
	 */
	public ExchangeRequest(Object obj, RequestType requestType){
		type = requestType;
        switch (type) {
        case TYPE_AUDIOJACK:
        	this.audioJackInfo = ((CommSession) obj).copy();
            break;
        case TYPE_BLUETOOTH:
        	this.bluetoothInfo = ((ProfileData) obj).copy();
            break;
        case TYPE_BLE:
        	this.bleInfo = ((MtuProvider) obj).copy();
            break;
        default:
        	break;
        }
	}
	
	public CommSession getAudioJackInfo() {
		return audioJackInfo;
	}
	
	public MtuProvider getBleInfo() {
		return bleInfo;
	}
	
	/**
	 * Starts from a field-by-field clone, then replaces each non-null slot with that slot's copy()
	 * result. It returns null only if super.clone throws.
	 */
	public synchronized ExchangeRequest copy() {
		try {
			ExchangeRequest copy = (ExchangeRequest) super.clone();
			if(audioJackInfo != null) {
				copy.audioJackInfo = audioJackInfo.copy();
			}else {
				copy.audioJackInfo = null;
			}
			if(bluetoothInfo != null) {
				copy.bluetoothInfo = bluetoothInfo.copy();
			}else {
				copy.bluetoothInfo = null;
			}
			if (bleInfo != null) {
				copy.bleInfo = bleInfo.copy();
			} else {
				copy.bleInfo = null;
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object clone() {
		return copy();
	}
	
	@Override
	public synchronized String toString() {
		// Empty string when the audio-jack slot is null; the other slots are never printed.
		String params = "";
		if(audioJackInfo != null) {
			params += audioJackInfo.toString();
		}
		
		return params;
	}
	
	private CommParamLoader<MtuProvider> bleHolder = new CommParamLoader<MtuProvider>("ble");
	private CommParamLoader<CommSession> audioHolder = new CommParamLoader<CommSession>("audio");
	
}
