/*
 * Holds a connection's mtu, connect timeout and connect count. Nothing in the class changes them
 * after construction. clone and copy produce a field-by-field duplicate through Object.clone, and
 * return null if cloning fails.
 */
package com.teltalor.het.setting;

import com.teltalor.het.control.DebugLogger;

public class MtuProvider implements Cloneable {
    /** mtu 的值*/
    private int mtu = 0;
    
    /** 连接超时时间*/
    private int connectOutTime = 6;
    
    /** 连接次数*/
    private int connectNum = 5;
    
    
    @Override
    public Object clone(){
    	return copy();
    }
    
    public int getMtu()
    {
    	return mtu;
    }
    
    /**
     * 获取连接超时时间
     * @return 连接超时时间
     */
    public int getConnectOutTime()
    {
    	return connectOutTime;
    }
    
    /**
     * 获取连接次数
     * @return 连接次数
     */
    public int getConnectNum()
    {
    	return connectNum;
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(" { ");
		sb.append("mtu = ");
		sb.append(mtu);
		sb.append(" connectOutTime = ");
		sb.append(connectOutTime);
		sb.append(" connectNum = ");
		sb.append(connectNum);
		sb.append(" } ");
		return sb.toString();
    }
    
    public MtuProvider copy() {
    	MtuProvider setting = null;
		try {
			// A shallow copy is enough here, because all three fields are ints.
			setting = (MtuProvider) super.clone();
		} catch (CloneNotSupportedException e) {
			DebugLogger.getInstance().log("I-BleCommParam.txt",
					"BleCommParam : clone throw CloneNotSupportedException = " + e.getMessage());
		}
		return setting;
	}
}
