/*
 * Holds the local database's table names, column names and CREATE TABLE IF NOT EXISTS statements
 * as constants; DBHelper implements the interface so it can use the names without qualification.
 * Each statement is built by concatenating the column constants, so renaming a column here changes
 * both the schema and the keys that code such as UserBll puts in its row maps. Because of IF NOT
 * EXISTS, a statement does nothing when its table already exists, so editing a statement does not
 * alter a table already created on a device. As with any interface field, DATA_BASE_NAME is
 * implicitly public static final even without the final keyword.
 */
package com.torvovik.zhongyue.data;

/***
 * 
 * 数据库的常量表
 */
public interface DataConstantInterface {
	
	/********************数据库*************************/
	public static String DATA_BASE_NAME = "ZhongYue.db";


	/********************用户信息表 *******************************/
	public static final String TABLE_USER = "User_Table";

	/***
	 * 列名
	 */
	public static final String KEY_USER_ID = "u_id";
	/**
	 * The user table has these twelve columns, and UserBll builds its local user map with exactly
	 * these keys. u_id is declared INTEGER PRIMARY KEY, which SQLite makes an alias for the row
	 * id, so the row id returned by an insert equals it; every other column is TEXT.
	 */
	public static final String KEY_USER_NAME = "u_name";
	public static final String KEY_USER_MIBEL_PHONE = "m_pn";
	public static final String KEY_NAME = "name";
	public static final String KEY_USER_TEL = "tel";
	public static final String KEY_USER_T_ACC = "t_access_token";
	public static final String KEY_USER_T_OPEN_ID = "t_open_id";
	public static final String KEY_USER_SINA_ACC = "sina_access_token";
	public static final String KEY_USER_STATE = "u_state";
	public static final String KEY_USER_T="u_t";
	public static final String KEY_USER_TT="u_tt";
	public static final String KEY_USER_TTT="u_ttt";

	
	/***
	 * 建表
	 */
	public static final String CREATE_USER = "CREATE TABLE IF NOT EXISTS "+ TABLE_USER + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY, " + KEY_USER_NAME + " TEXT," + KEY_USER_MIBEL_PHONE + " TEXT," + KEY_NAME
			+ " TEXT," + KEY_USER_TEL + " TEXT," + KEY_USER_T_ACC + " TEXT," + KEY_USER_T_OPEN_ID + " TEXT," + KEY_USER_SINA_ACC
			+ " TEXT," + KEY_USER_STATE + " TEXT,"+ KEY_USER_T + " TEXT,"+ KEY_USER_TT + " TEXT,"+ KEY_USER_TTT + " TEXT" + ")";
	
	/********************地区列表表 *******************************/
	public static final String TABLE_CITY = "City_Table";

	/***
	 * 列名
	 */
	public static final String KEY_CITY_ID = "c_id";
	/**
	 * City rows use c_id as a TEXT primary key, so ids compare as text and inserting an id that
	 * already exists fails.
	 */
	public static final String KEY_CITY_TITLE = "c_title";
	public static final String KEY_CITY_STARTLETTER = "c_startletter";
	public static final String KEY_CITY_TEMP = "c_t";
	/***
	 * 建表
	 */
	public static final String CREATE_CITY = "CREATE TABLE IF NOT EXISTS "+ TABLE_CITY + "(" + KEY_CITY_ID + " TEXT PRIMARY KEY, " + KEY_CITY_TITLE + " TEXT," + KEY_CITY_STARTLETTER + " TEXT," + KEY_CITY_TEMP + " TEXT)";
	
	/********************县列表表 *******************************/
	public static final String TABLE_COUNTY = "County_Table";

	/***
	 * 列名
	 */
	public static final String KEY_COUNTY_ID = "c_id";
	/**
	 * The county table reuses the city's names c_id, c_title and c_t, so a row map from either
	 * table has the same keys for those; it adds c_parent_id as TEXT.
	 */
	public static final String KEY_COUNTY_TITLE = "c_title";
	public static final String KEY_COUNTY_PARENT_ID = "c_parent_id";
	public static final String KEY_COUNTY_TEMP = "c_t";
	/***
	 * 建表
	 */
	public static final String CREATE_COUNTY = "CREATE TABLE IF NOT EXISTS "+ TABLE_COUNTY + "(" + KEY_COUNTY_ID + " TEXT PRIMARY KEY, " + KEY_COUNTY_TITLE + " TEXT," + KEY_COUNTY_PARENT_ID + " TEXT," + KEY_COUNTY_TEMP + " TEXT)";
	
	
	/********************法制目录表 *******************************/
	public static final String TABLE_DIR = "Dir_Table";

	/***
	 * 列名
	 */
	public static final String KEY_DIR_ID = "m_id";
	/**
	 * CREATE_DIR names Civilize_Dir_Table rather than TABLE_DIR and has the same four columns as
	 * CREATE_CIVILIZE_DIR, so whichever of the two runs first creates the table and the other then
	 * does nothing.
	 */
	public static final String KEY_DIR_TITLE = "m_chapters";
	public static final String KEY_DIR_PARENT = "m_parent";
	public static final String KEY_DIR_COUNT = "m_testquestioncount";
	/***
	 * 建表（表名为Civilize_Dir_Table）
	 */
	public static final String CREATE_DIR = "CREATE TABLE IF NOT EXISTS Civilize_Dir_Table(" + KEY_DIR_ID + " TEXT PRIMARY KEY, " + KEY_DIR_TITLE + " TEXT," + KEY_DIR_PARENT + " TEXT," + KEY_DIR_COUNT + " TEXT)";
	
	
	/********************法制模拟试题表 *******************************/
	public static final String TABLE_MOCK = "Mock_Table";

	/***
	 * 列名
	 */
	public static final String KEY_MOCK_ID = "q_id";
	/**
	 * The mock question table has thirteen columns, all TEXT with q_id as primary key; the four
	 * options q_A to q_D and q_rightanswer are also stored as text.
	 */
	public static final String KEY_MOCK_CONTENT = "q_question";
	public static final String KEY_MOCK_OPTION_A = "q_A";
	public static final String KEY_MOCK_OPTION_B = "q_B";
	public static final String KEY_MOCK_OPTION_C = "q_C";
	public static final String KEY_MOCK_OPTION_D = "q_D";
	public static final String KEY_MOCK_ANSWER = "q_rightanswer";
	public static final String KEY_MOCK_ANALYSIS = "q_analyze";
	public static final String KEY_MOCK_PIC = "q_pic";
	public static final String KEY_MOCK_MID = "q_mid";
	public static final String KEY_MOCK_KIND = "q_zhonglei";
	public static final String KEY_MOCK_STYPE="q_stype";
	public static final String KEY_MOCK_TID="q_tid";
	/***
	 * 建表
	 */
	public static final String CREATE_MOCK = "CREATE TABLE IF NOT EXISTS "+ TABLE_MOCK + "(" + KEY_MOCK_ID + " TEXT PRIMARY KEY, " + KEY_MOCK_CONTENT + " TEXT," + KEY_MOCK_OPTION_A + " TEXT," + KEY_MOCK_OPTION_B
			+ " TEXT," + KEY_MOCK_OPTION_C + " TEXT," + KEY_MOCK_OPTION_D + " TEXT," + KEY_MOCK_ANSWER + " TEXT," +KEY_MOCK_ANALYSIS +" TEXT,"+ KEY_MOCK_PIC
			+ " TEXT," + KEY_MOCK_MID + " TEXT," + KEY_MOCK_KIND+" TEXT," + KEY_MOCK_STYPE+" TEXT," + KEY_MOCK_TID+" TEXT"+")";
	
	
	/********************文明模拟试题表 *******************************/
	public static final String TABLE_CIVILIZE_MOCK = "Civilize_Mock_Table";

	/***
	 * 列名
	 */
	public static final String KEY_CIVILIZE_MOCK_ID = "q_id";
	/**
	 * Uses the same thirteen column names, order and types as Mock_Table, so one row map shape
	 * fits both tables; only the table name differs.
	 */
	public static final String KEY_CIVILIZE_MOCK_CONTENT = "q_question";
	public static final String KEY_CIVILIZE_MOCK_OPTION_A = "q_A";
	public static final String KEY_CIVILIZE_MOCK_OPTION_B = "q_B";
	public static final String KEY_CIVILIZE_MOCK_OPTION_C = "q_C";
	public static final String KEY_CIVILIZE_MOCK_OPTION_D = "q_D";
	public static final String KEY_CIVILIZE_MOCK_ANSWER = "q_rightanswer";
	public static final String KEY_CIVILIZE_MOCK_ANALYSIS = "q_analyze";
	public static final String KEY_CIVILIZE_MOCK_PIC = "q_pic";
	public static final String KEY_CIVILIZE_MOCK_MID = "q_mid";
	public static final String KEY_CIVILIZE_MOCK_KIND = "q_zhonglei";
	public static final String KEY_CIVILIZE_MOCK_STYPE="q_stype";
	public static final String KEY_CIVILIZE_MOCK_TID="q_tid";
	/***
	 * 建表
	 */
	public static final String CREATE_CIVILIZE_MOCK = "CREATE TABLE IF NOT EXISTS "+ TABLE_CIVILIZE_MOCK + "(" + KEY_CIVILIZE_MOCK_ID + " TEXT PRIMARY KEY, " + KEY_CIVILIZE_MOCK_CONTENT + " TEXT," + KEY_CIVILIZE_MOCK_OPTION_A + " TEXT," + KEY_CIVILIZE_MOCK_OPTION_B
			+ " TEXT," + KEY_CIVILIZE_MOCK_OPTION_C + " TEXT," + KEY_CIVILIZE_MOCK_OPTION_D + " TEXT," + KEY_CIVILIZE_MOCK_ANSWER + " TEXT," +KEY_CIVILIZE_MOCK_ANALYSIS +" TEXT,"+ KEY_CIVILIZE_MOCK_PIC
			+ " TEXT," + KEY_CIVILIZE_MOCK_MID + " TEXT," + KEY_CIVILIZE_MOCK_KIND+" TEXT," + KEY_CIVILIZE_MOCK_STYPE+" TEXT," + KEY_CIVILIZE_MOCK_TID+" TEXT"+")";
	
		
	/********************文明法制目录表 *******************************/
	public static final String TABLE_CIVILIZE_DIR = "Civilize_Dir_Table";

	/***
	 * 列名
	 */
	public static final String KEY_CIVILIZE_DIR_ID = "m_id";
	/**
	 * The same four m_ column names as the Dir constants above, in the same order.
	 */
	public static final String KEY_CIVILIZE_DIR_TITLE = "m_chapters";
	public static final String KEY_CIVILIZE_DIR_PARENT = "m_parent";
	public static final String KEY_CIVILIZE_DIR_COUNT = "m_testquestioncount";
	/***
	 * 建表
	 */
	public static final String CREATE_CIVILIZE_DIR = "CREATE TABLE IF NOT EXISTS "+ TABLE_CIVILIZE_DIR + "(" + KEY_CIVILIZE_DIR_ID + " TEXT PRIMARY KEY, " + KEY_CIVILIZE_DIR_TITLE + " TEXT," + KEY_CIVILIZE_DIR_PARENT + " TEXT," + KEY_CIVILIZE_DIR_COUNT + " TEXT)";
	
	
	/********************错题表 *******************************/
	public static final String TABLE_WRONG = "Wrong_Table";

	/***
	 * 列名
	 */
	public static final String KEY_WRONG_USER_ID = "user_id";
	/**
	 * The wrong-question table has no primary key, so the same user_id and q_id pair can be
	 * inserted more than once. Its last column is written as the literal q_tid, the name the mock
	 * tables also use.
	 */
	public static final String KEY_WRONG_ID = "q_id";
	public static final String KEY_WRONG_CONTENT = "q_question";
	public static final String KEY_WRONG_OPTION_A = "q_A";
	public static final String KEY_WRONG_OPTION_B = "q_B";
	public static final String KEY_WRONG_OPTION_C = "q_C";
	public static final String KEY_WRONG_OPTION_D = "q_D";
	public static final String KEY_WRONG_ANSWER = "q_rightanswer";
	public static final String KEY_WRONG_ANALYSIS = "q_analyze";
	public static final String KEY_WRONG_PIC = "q_pic";
	public static final String KEY_WRONG_MID = "q_mid";
	public static final String KEY_WRONG_KIND = "q_zhonglei";
	public static final String KEY_WRONG_CHILD_MID="child_mid";

	/***
	 * 建表
	 */
	public static final String CREATE_WRONG = "CREATE TABLE IF NOT EXISTS "+ TABLE_WRONG + "(" + KEY_WRONG_USER_ID + " TEXT, " + KEY_WRONG_ID + " TEXT, " + KEY_WRONG_CONTENT + " TEXT," + KEY_WRONG_OPTION_A
			+ " TEXT," + KEY_WRONG_OPTION_B + " TEXT," + KEY_WRONG_OPTION_C + " TEXT," + KEY_WRONG_OPTION_D + " TEXT," + KEY_WRONG_ANSWER + " TEXT," +KEY_WRONG_ANALYSIS +" TEXT,"+ KEY_WRONG_PIC
			+ " TEXT," + KEY_WRONG_MID + " TEXT," + KEY_WRONG_KIND+" TEXT," + "q_tid"+" TEXT"+")";
}
