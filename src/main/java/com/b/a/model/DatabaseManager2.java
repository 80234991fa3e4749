/*
 * Reads device parameter rows from an SQLite table into DeviceInfo2 objects. A single lazily
 * created instance opens a writable database once through DatabaseHelper2. queryParameters passes
 * a condition map to queryWithConditions, which splits the map into query clauses and bound
 * arguments and returns a cursor. queryParameters then walks that cursor row by row and closes it.
 */
package com.b.a.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.b.a.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseManager2{

	Logger logger = Logger.getInstance(DatabaseManager2.class);
	
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static DatabaseManager2 instance = null;

	private DatabaseHelper2 helper;
	/**
	 * Stays null if opening failed in the constructor; any later query then throws inside
	 * queryWithConditions' try and yields null.
	 */
	private SQLiteDatabase database;
    /**
     * Reserved keys LIMIT, GROUPBY, HAVING and ORDERBY fill the matching query clauses; every
     * other key becomes part of the selection and its value a bound argument. Returns null if
     * anything throws.
     */
    private Cursor queryWithConditions(String tableName, String[] columns, Map<String, String> conditions){
    	try{
    		String whereStatement = null;
        	String[] whereArgs = null;
        	String limit = null;
        	String groupBy = null;
        	String having = null;
        	String orderBy = null;
        	// A null or empty map leaves every part null, so the query is unfiltered.
        	if(conditions != null && conditions.size()>0){
        		StringBuffer conditionsBuffer = new StringBuffer("");
        		ArrayList<String> paramList = new ArrayList<String>();
        		Iterator<String> iterator = conditions.keySet().iterator();
        		while(iterator.hasNext()){
        			String key = iterator.next();
        			if(key.equals("LIMIT")){
        				limit = conditions.get(key);
        			}else if(key.equals("GROUPBY")){
        				groupBy = conditions.get(key);
        			}else if(key.equals("HAVING")){
        				having = conditions.get(key);
        			}else if(key.equals("ORDERBY")){
        				orderBy = conditions.get(key);
        			}else{
        				// Keys are joined with " and ", each followed directly by a placeholder;
        				// for example keys "a=" and "b=" give "a=? and b=?", with arguments in map
        				// iteration order.
        				conditionsBuffer.append(conditionsBuffer.length()>0?" and ":"");
        				conditionsBuffer.append(key);
        				conditionsBuffer.append("?");
            			paramList.add(conditions.get(key));
        			}
        		}
        		whereStatement = conditionsBuffer.toString();
        		// A map holding only reserved keys leaves the selection empty and the arguments
        		// null.
        		if(paramList.size() > 0){
        			whereArgs = new String[paramList.size()];
            		paramList.toArray(whereArgs);
        		}
        	}
        	Cursor cursor = database.query(tableName, columns, whereStatement, whereArgs, 
        			groupBy, having, orderBy, limit);
        	return cursor;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
	}
	
	/**
	 * Only the first call's context is used; later calls return the same instance.
	 */
	public static DatabaseManager2 getInstance(Context context){
		if(instance == null){
			instance = new DatabaseManager2(context);
    	}
        return instance;
    }
	
	private DatabaseManager2(Context context){
		logger.debug("DBManager --> Constructor");
		helper = DatabaseHelper2.getInstance(context);
		try{
			// A failure is caught, so construction still succeeds but leaves the database null.
			database = helper.getWritableDatabase();
		}catch(Exception e){
			logger.debug("getWritableDatabase 异常");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty list, never null, when the query fails or matches no rows.
	 */
	public List<DeviceInfo2> queryParameters(Map<String, String> params){
		List<DeviceInfo2> list = new ArrayList<DeviceInfo2>();
        Cursor cursor = queryWithConditions("TB_PHONE_PARAMETER", new String[]{
        "OSname," +//0
        "decodeprm," +//1
        "headlength," +//2
        "inSampleF," +//3
        "isSoundeffect," +//4
        "lastreading," +//5
        "modelnumber," +//6
        "oldInSampleF," +//7
        "oldOutSampleF," +//8
        "oldSendspeed," +//9
        "outSampleF," +//10
        "pausestype," +//11
        "playtime," +//12
        "sendspeed," +//13
        "streamVolume," +//14
        "streamVolumeflags" //15
        }, params);
        if(cursor != null){
            try{
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                	DeviceInfo2 info = new DeviceInfo2();
                	// Values are read by position 0 to 15, matching the numbered column comments
                	// above.
                	info.setOsName(cursor.getString(0));
                	info.setDecodeParams(cursor.getString(1));
                	info.setHeadLength(cursor.getString(2));
                	info.setInSampleFreq(cursor.getString(3));
                	info.setSoundEffect(cursor.getString(4));
                	info.setLastReading(cursor.getString(5));
                	info.setModelNumber(cursor.getString(6));
                	info.setOldInSampleFreq(cursor.getString(7));
                	info.setOldOutSampleFreq(cursor.getString(8));
                	info.setOldSendSpeed(cursor.getString(9));
                	info.setOutSampleFreq(cursor.getString(10));
                	info.setPauseType(cursor.getString(11));
                	info.setPlayTime(cursor.getString(12));
                	info.setSendSpeed(cursor.getString(13));
                	info.setStreamVolume(cursor.getString(14));
                	info.setStreamVolumeFlags(cursor.getString(15));
                    list.add(info);
                    cursor.moveToNext();
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Closes the cursor even if a read throws; rows read before the failure stay in
                // the list.
                cursor.close();
            }
        }
		return list;
	}
	
}
