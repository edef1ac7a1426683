/*
 * Names, version and CREATE statements for the push database's AppInfo and MessageReceived tables.
 * AppSQLiteHelper uses them to build the schema, and PushAppDao uses them for table and column
 * names.
 */
package com.ellaza.pushservice.mapbarpush.db;

public class SQLMode {
	// 数据的位置加名称
	public static final String DB_NAME = "/mapbar/mapbarpush.db";
	// 数据的版本
	public static final int DB_VERSION = 3;
	
	public static final String TABLE_APP_NAME = "AppInfo";
	public static final String TABLE_RECEIVED_NAME = "MessageReceived";

	public static final String DEVICE_ID = "deviceId";
	public static final String APIKEY = "apiKey";
	public static final String PACKAGE_NAME = "packageName";
	public static final String VERSION_CODE = "versionCode";
	public static final String STATUS = "status";
	public static final String CHANGED = "changed";
	
	public static final String MESSAGE_ID = "messageId";
	public static final String MESSAGE_TYPE = "messageType";
	/**
	 * The message table stores its app key in a column with the same name as the apiKey column in
	 * AppInfo.
	 */
	public static final String MESSAGE_APIKEY = APIKEY;
	public static final String TITLE = "title";
	public static final String ICON = "icon";
	public static final String CONTENT = "content";
	public static final String CUSTOMCONTENT = "customContent";
	public static final String DATE = "date";
	public static final String COUNT = "count";

	/**
	 * packageName is UNIQUE, and apiKey, packageName, status and changed are NOT NULL, so an
	 * insert that repeats a package or lacks one of these values is rejected.
	 */
	public static String SQL_CREATE_APP_TABLE = "CREATE TABLE " + TABLE_APP_NAME + "(_id integer PRIMARY KEY AUTOINCREMENT," + DEVICE_ID
			+ " varchar(255)," + APIKEY + " varchar(255) NOT NULL," + PACKAGE_NAME + " varchar(255) NOT NULL UNIQUE," + VERSION_CODE
			+ " varchar(255)," + STATUS + " int NOT NULL," + CHANGED + " int NOT NULL);";
	/**
	 * messageId is UNIQUE, so the same message cannot be stored twice. The date column is declared
	 * LONG, which SQLite gives numeric affinity.
	 */
	public static String SQL_CREATE_RECEIVED_TABLE = "CREATE TABLE " + TABLE_RECEIVED_NAME + "(_id integer PRIMARY KEY AUTOINCREMENT,"
			+ MESSAGE_ID + " varchar(255) NOT NULL UNIQUE," + MESSAGE_TYPE + " int," + MESSAGE_APIKEY + " varchar(255) NOT NULL," + TITLE
			+ " TEXT NOT NULL," + ICON + "  TEXT NOT NULL," + CONTENT + " TEXT NOT NULL," + CUSTOMCONTENT + " TEXT," + DATE + " LONG NOT NULL);";

}
