/*
 * A process-wide SQLiteOpenHelper for the phone parameter database. getInstance builds it once
 * from the application context, and the first open of a missing file creates and seeds the
 * parameter table.
 */
package com.b.a.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b.a.d.PhoneParameterSeeder;

/**
 * Opens the phone parameter database; a new database gets TB_PHONE_PARAMETER with the columns
 * DatabaseManager2 reads, seeded by PhoneParameterSeeder.
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {

	private static final String DB_NAME = "phone_parameter.db";
	private static final int DB_VERSION = 1;
	private static DatabaseHelper2 instance = null;

	public static synchronized DatabaseHelper2 getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper2(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper2(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the file does not exist yet and wraps it in a
		// transaction, so the table and its seed rows appear together. Every column is TEXT, so
		// all values are stored as strings.
		db.execSQL("CREATE TABLE TB_PHONE_PARAMETER (modelnumber TEXT, OSname TEXT, headlength TEXT,"
				+ " isSoundeffect TEXT, inSampleF TEXT, outSampleF TEXT, sendspeed TEXT, pausestype TEXT,"
				+ " lastreading TEXT, oldInSampleF TEXT, oldOutSampleF TEXT, oldSendspeed TEXT,"
				+ " streamVolume TEXT, decodeprm TEXT, playtime TEXT, streamVolumeflags TEXT)");
		PhoneParameterSeeder.insertPhoneParameters(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
