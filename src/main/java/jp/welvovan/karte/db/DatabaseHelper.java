package jp.welvovan.karte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.welvovan.karte.constants.Constants;
import jp.welvovan.karte.models.ActionModel;
import jp.welvovan.karte.models.Ads;
import jp.welvovan.karte.models.Blood;
import jp.welvovan.karte.models.DisclosedInfo;
import jp.welvovan.karte.models.Glucose;
import jp.welvovan.karte.models.Motion;
import jp.welvovan.karte.models.RegistrationData;
import jp.welvovan.karte.models.Weight;
import jp.welvovan.karte.utils.DateFormatUtils;

/**
 * SQLiteOpenHelper subclass. The platform calls onCreate when the database file is new and
 * onUpgrade when the stored version is below DB_VERSION, and it calls onOpen on every open after
 * either of those. Most methods below build their own ContentValues or selection with bound '?'
 * arguments keyed on user_id, plus day or another key where the table needs one.
 */
public class DatabaseHelper  extends SQLiteOpenHelper{

	// バージョン管理です。
	// スキーマが更新された場合など、アップグレードが必要となった場合、
	// DB_VERSION のナンバリングをアップさせます
	// (OS が上記変数と DB バージョンを比較し、DB バージョンのほうが小さい場合
	//  onUpgrade メソッドがコールされます。)
	static final String DB_NAME = "karte.db";
    /**
     * Raising this number makes onUpgrade run on the next open. That drops the twelve tables it
     * lists and recreates them empty, so every record in them is lost. Tables made in onOpen or
     * updateLatestPointNotifyDate are not in that list.
     */
    static final int DB_VERSION = 1;

    /**
     * These names are public so callers can pass a table to isExistByUserId, isExistByDay and
     * isExistDisclosedInfo, which take the table as a plain string and put it into the query.
     */
    public static final String TABLE_ACCOUNT = "tb_account"; // アカウントテーブル(ログイン情報)
    public static final String TABLE_ACTION = "tb_action"; // 活動記録(1~3)
    public static final String TABLE_MOTION = "tb_motion"; // 運動記録
    public static final String TABLE_WEIGHT = "tb_weight"; // 体重
    public static final String TABLE_BLOOD_PRESSURE = "tb_blood_pressure"; // 血圧
    public static final String TABLE_BLOOD_GLUCOSE = "tb_blood_glucose"; // 血糖
    public static final String TABLE_FOOD = "tb_food"; // 朝昼夕のの食事記録
    public static final String TABLE_SPECIMENS = "tb_specimens"; //  検体データ全般
    public static final String TABLE_DISCLOSED_INFO = "tb_disclosed_info"; //  開示情報
    public static final String TABLE_CLINIC = "tb_clinic"; //  クリニックテーブル
    public static final String TABLE_AD = "tb_ad"; //  広告テーブル
    public static final String TABLE_SYNC = "tb_sync"; //  データ同期テーブル
    public static final String TABLE_CAVI = "tb_cavi"; //  CAVI


	/**
	 * Application context kept from the constructor; only load() reads it, to reach a shared
	 * preferences file. Because it is the application context, the helper does not hold on to
	 * whatever Activity or Service built it.
	 */
	private final Context appContext;

	/**
	 * Nothing is opened here. SQLiteOpenHelper opens or creates the file on the first get*Database
	 * call, and the null factory means plain cursors are used.
	 */
	public DatabaseHelper(Context cont) {
		super(cont, DB_NAME, null, DB_VERSION);
		appContext = cont.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Runs once, when no database file exists yet. Every table gets an autoincrement _id and
        // created/updated columns defaulting to CURRENT_TIMESTAMP, but the insert methods below
        // mostly set those columns themselves. user_id is UNIQUE here, so one row per server user;
        // getUserId reads all rows and keeps the last.
        db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + "("
           		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    		+ "    user_id integer NOT NULL UNIQUE ," // サーバのユーザ id
	    		+ "    height integer,"
	    		+ "    weight integer," // 体重
	    		+ "    access_token TEXT NOT NULL,"
	    		+ "    expires_in integer,"
	    		+ "    refresh_token TEXT,"
	    		+ "    email TEXT,"
	    		+ "    name_family TEXT,"
	    		+ "    name_given TEXT,"
	    		+ "    birthday TEXT,"
	    		+ "    sex integer,"

	    		+ "    archive1 TEXT,"
	    		+ "    archive2 TEXT,"
	    		+ "    archive3 TEXT,"
	    		+ "    share_notification integer DEFAULT 0 "

	    		+ ");");

	    // Up to three goal texts, each with a star flag, per user and day. Because of
	    // UNIQUE(user_id, day), insertActionByType fills one slot when it creates the row. The
	    // other slots must then be written through updateActionByType, since a second insert for
	    // the same day fails.
	    db.execSQL("CREATE TABLE " + TABLE_ACTION+ "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL,"
	    	    + "    day TEXT NOT NULL, " // ユニーク制約
	    	    + "    comment TEXT, " // コメント

	    	    + "    archive1 TEXT," // 小項目目標
	    	    + "    archive_flg1 integer," // ★の状態
	    	    + "    archive2 TEXT," // 小項目目標
	    	    + "    archive_flg2 integer," // ★の状態
	    	    + "    archive3 TEXT," // 小項目目標
	    	    + "    archive_flg3 integer," // ★の状態

	    	    + "    UNIQUE(user_id, day) "

	    	    + ");");

	    // Column order matters: getAllRecordMotion reads by position, so day is index 4 and steps,
	    // step_time, medium_steps and medium_step_time are 5 to 8. Adding or moving a column ahead
	    // of them shifts those reads.
	    db.execSQL("CREATE TABLE " + TABLE_MOTION + "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL,"
	    	    + "    day TEXT NOT NULL, " // ユニーク制約

	    	    + "    steps integer," // 歩数
	    	    + "    step_time integer," // 歩行分数
	    	    + "    medium_steps integer," // 中度の歩数
	    	    + "    medium_step_time integer," // 中度の歩行分数

	    	    + "    UNIQUE(user_id, day) "

	    	    + ");");

	    // getAllRecordWeight reads this table by position: _id at 0, day at 4, time at 5, weight
	    // at 6. weight has integer affinity, so a Float such as 62.5 is kept as a real value while
	    // 62.0 is stored as the integer 62.
	    db.execSQL("CREATE TABLE " + TABLE_WEIGHT + "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL,"
	    	    + "    day TEXT NOT NULL, " // ユニーク制約

	    	    + "    time TEXT,"
	    	    + "    weight integer,"

	    	    + "    UNIQUE(user_id, day) "

	    	    + ");");

	    // Four readings per day, each a time text plus high and low values. getAllRecordBlood
	    // reads them by position: mor1 at 5 to 7, mor2 at 8 to 10, eve1 at 11 to 13, eve2 at 14 to
	    // 16. The column order here must stay in step with that method.
	    db.execSQL("CREATE TABLE " + TABLE_BLOOD_PRESSURE + "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL,"
	    	    + "    day TEXT NOT NULL, " // ユニーク制約

	    	    + "    mor1_time TEXT,"
	    	    + "    mor1_high integer,"
	    	    + "    mor1_low integer,"

	    	    + "    mor2_time TEXT,"
	    	    + "    mor2_high integer,"
	    	    + "    mor2_low integer,"

	    	    + "    eve1_time TEXT,"
	    	    + "    eve1_high integer,"
	    	    + "    eve1_low integer,"

	    	    + "    eve2_time TEXT,"
	    	    + "    eve2_high integer,"
	    	    + "    eve2_low integer,"

	    	    + "    UNIQUE(user_id, day) "

	    	    + ");");

	    // Eight glucose values per day, one column per timing. getAllRecordGlucose maps positions
	    // 5 to 12 onto glucose1 to glucose8, and selectBloodGlucose maps the same columns onto
	    // keys 1 to 8, both in the order declared here.
	    db.execSQL("CREATE TABLE " + TABLE_BLOOD_GLUCOSE + "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL,"
	    	    + "    day TEXT NOT NULL, " // ユニーク制約

	    	    + "    before_mor integer," // 朝食前
	    	    + "    after_mor integer," // 朝食後
	    	    + "    before_lunch integer," // 昼食前
	    	    + "    after_lunch integer," // 昼食後
	    	    + "    before_dinner integer," // 夕食前
	    	    + "    after_dinner integer," // 夕食後
	    	    + "    before_sleep integer," // 就寝前
	    	    + "    midnight integer," // 夜中

 	    	    + "    UNIQUE(user_id, day) "

	    	    + ");");


	    // Six meal slots per day, each a comment, a photo blob and an image URL. insertFoodByType
	    // and updateFoodByType pick the slot from a context type and a number. selectFood and
	    // selectFoodUrl return the slots as keys 1 to 6 in the order declared here.
	    db.execSQL("CREATE TABLE " + TABLE_FOOD + "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL,"
	    	    + "    day TEXT NOT NULL, " // ユニーク制約

	    	    // 朝
 	   	   	    + "    mor_comment TEXT,"
	    	    + "    mor_photo blob,"
	           	+ "    mor_url TEXT," // 画像 URL

	    	    // 昼
 	   	   	    + "    lun_comment TEXT,"
	    	    + "    lun_photo blob,"
	           	+ "    lun_url TEXT," // 画像 URL

	    	    // 夕
 	   	   	    + "    din_comment TEXT,"
	    	    + "    din_photo blob,"
	          	+ "    din_url TEXT," // 画像 URL

	    	    // 間食 1
	    	    + "    meal1_comment TEXT,"
	    	    + "    meal1_photo blob,"
	    	    + "    meal1_url TEXT," // 画像 URL

	    	    // 間食 2
	    	    + "    meal2_comment TEXT,"
	    	    + "    meal2_photo blob,"
	    	    + "    meal2_url TEXT," // 画像 URL

	    	    // 間食 3
	    	    + "    meal3_comment TEXT,"
	    	    + "    meal3_photo blob,"
	    	    + "    meal3_url TEXT ," // 画像 URL

	    	    + "    UNIQUE(user_id, day) "

	    	    + ");");


	    /*
	     * 検体記録
	     * 25項目 (cat1 ~ cat25)
	     */
	    db.execSQL("CREATE TABLE " + TABLE_SPECIMENS + "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL,"
	    	    + "    day TEXT NOT NULL, " // ユニーク制約

	    	    + "    cat1 integer,"

	    	    + "    cat2 integer,"
	    	    + "    cat3 integer,"
	    	    + "    cat4 integer,"
	    	    + "    cat5 integer,"
	    	    + "    cat6 integer,"
	    	    + "    cat7 integer,"
	    	    + "    cat8 integer,"

	    	    + "    cat9 integer,"
	    	    + "    cat10 integer,"
	    	    + "    cat11 integer,"
	    	    + "    cat12 integer,"
	    	    + "    cat13 integer,"
	    	    + "    cat14 integer,"
	    	    + "    cat15 integer,"
	    	    + "    cat16 integer,"
	    	    + "    cat17 integer,"
	    	    + "    cat18 integer,"

	    	    + "    cat19 integer,"
	    	    + "    cat20 integer,"
	    	    + "    cat21 integer,"
	    	    + "    cat22 integer,"
	    	    + "    cat23 integer,"
	    	    + "    cat24 integer,"
	    	    + "    cat25 integer,"

	    	    + "    UNIQUE(user_id, day) "

	    	    + ");");

	    // patient_id is UNIQUE over the whole table, not per user, so one patient id cannot be
	    // stored for two users. flg_valid defaults to 0, but insertDisclosedInfo writes 1, and
	    // selectDisclosedInfo lists only rows with 1.
	    db.execSQL("CREATE TABLE " + TABLE_DISCLOSED_INFO+ "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL,"
	    	    + "    name TEXT NOT NULL , "

	    	    + "    flg_valid INTEGER DEFAULT 0 ,"

	    	    + "   patient_id integer UNIQUE "

	    	    + ");");


	    // At most one clinic row per user, through user_id UNIQUE. insertClinic fails for a user
	    // who already has a row, so later changes go through updateClinic. The logo image lives in
	    // skin_logo_bytes and is written separately by updateClinicBytes.
	    db.execSQL("CREATE TABLE " + TABLE_CLINIC + "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL UNIQUE ,"
	    	    + "    partner_patient_id integer NOT NULL ," /// クリニック側の patient id です

	    	    + "    period_start TEXT,"
	    	    + "    period_close TEXT,"
	    	    + "    partner_id integer NOT NULL ," /// クリニックの user id です
	    	    + "    partner_name TEXT ," // パートナー名

	    	    + "    partner_created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    	    + "    partner_updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
	    	    + "    partner_skin_logo integer," // 適用 skin id です

	    	    + "    skin_logo_bytes blob "
	    	    + ");");



	    // Ads are keyed by the partner's ad id within a user. UNIQUE(user_id, partner_ad_id) makes
	    // a second insertAd of the same ad fail, so isExistAd lets a caller choose between
	    // insertAd and updateAd.
	    db.execSQL("CREATE TABLE " + TABLE_AD + "("

	    			+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

		    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"
		    		+ "    updated DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

		    	    + "    user_id integer NOT NULL,"
		    	    + "    partner_ad_id integer ,"

		    	    + "    type integer,"
		    	    + "    link_url TEXT,"

		    	    + "    link_image TEXT," // 広告画像の URL

		    	    + "    blob_image blob,"

		    	    + "    link_name TEXT," // 小タイトル
		    	    + "    link_text TEXT," // 広告内容

		    	    + "    UNIQUE(user_id, partner_ad_id) "
		    	    + ");");


	    // Upload queue. There is no updated column and no unique key, so the same table_name can
	    // be queued any number of times. selectJObjByTableList returns rows oldest first by _id,
	    // and deleteSync removes one row by its _id.
	    db.execSQL("CREATE TABLE " + TABLE_SYNC+ "("
	    		+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

	    		+ "    created DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"

	    	    + "    user_id integer NOT NULL,"
	    	    + "    table_name TEXT NOT NULL , "

	    	    + "    post_parameter TEXT,"
	    	    + "    flg_valid INTEGER DEFAULT 0 "

	    	    + ");");

		}

	// 全テーブルを削除して作り直します。
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps a missing table from failing the upgrade. tb_account_option,
        // tb_notification_setting, tb_registration and tb_point_notify are not in this list, so
        // they keep their rows; onOpen then recreates nothing for them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTION + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOTION + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEIGHT + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOOD_PRESSURE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOOD_GLUCOSE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOOD + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPECIMENS + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISCLOSED_INFO + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLINIC + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AD + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYNC + ";");
		// onCreate uses plain CREATE TABLE, so it only succeeds because each of its tables was
		// dropped just above. A table added to onCreate must also be added to this drop list.
		onCreate(db); // アップグレードによる再作成
		Log.i("DB onCreate" , "DB crete START");
	}

	/**
	 * table : tb_sync
	 * @param user_id ログインユーザーID
	 * @param table_name エンドポイントパス名文字列
	 * @param post_parameter パラメータの一部
	 * @return Insert結果
	 */
	public long insertSync(int user_id, String table_name, String post_parameter) {
		// created is written from DateFormatUtils instead of the column default. flg_valid is set
		// to 1 because selectSyncAll returns only rows with flg_valid=1. insertOrThrow raises
		// SQLException instead of returning -1, so a returned value is the new _id.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("created", DateFormatUtils.getDateTime());
		values.put("user_id", user_id);
		values.put("table_name", table_name);
		values.put("post_parameter", post_parameter);
		values.put("flg_valid", 1);
		long ret = dbw.insertOrThrow(TABLE_SYNC, null, values);
		dbw.close();
		return ret;
	}

	/**
	 * table : tb_sync
	 * @param id table pk _id
	 * @return 削除結果
	 */
	public boolean deleteSync(int id) {
		// Deletes by primary key, so the count is 0 or 1, and true means the row existed and is
		// now gone.
		String mId = String.valueOf(id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		int res = dbw.delete(TABLE_SYNC, "_id=?", new String[]{mId});
		dbw.close();
		return res == 1;
	}

	/**
	 * table : tb_sync
	 * @param user_id ログインユーザーID
	 * @return _id をキーに [table_name, post_parameter]
	 */
	public Map<Integer, List<String>> selectSyncAll(int user_id) {
		// Builds _id → [table_name, post_parameter] from the user's rows with flg_valid=1. Rows
		// with a NULL table_name are left out, while a NULL post_parameter is kept as a null
		// second element. If an exception is caught midway, the entries read so far are returned.
		SQLiteDatabase dbr = this.getReadableDatabase();
		Map<Integer, List<String>> mapAll = new HashMap<Integer, List<String>>();
		String userId = String.valueOf(user_id);

		Cursor c = null;
		try {
			// An empty column array makes the query builder select every column, so columns are
			// then looked up by name.
			c = dbr.query(
					TABLE_SYNC,
					new String[]{},
					"user_id=? AND flg_valid=1",
					new String[]{userId},
					null,
					null,
					null);
			// getCount() > 0 guards the do/while, which would otherwise read a first row before
			// checking that one exists. The other readers use the same guard.
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					List<String> items = new ArrayList<String>();
					int id = c.getInt( c.getColumnIndex("_id"));
					String table_name = null;
					if(!c.isNull( c.getColumnIndex("table_name"))){
						table_name = c.getString(c.getColumnIndex("table_name"));
					}
					String post_parameter = null;
					if(!c.isNull( c.getColumnIndex("post_parameter"))){
						post_parameter = c.getString(c.getColumnIndex("post_parameter"));
					}
					if(table_name != null){
						items.add(table_name);
						items.add(post_parameter);
						mapAll.put(id, items);
					}
				} while(c.moveToNext());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally, even when reading throws, and the database is
			// closed only after that, so the cursor never outlives its database.
			if (c != null) {c.close();}
		}
		dbr.close();
		return mapAll;
	}

	/**
	 * table : tb_clinic
	 */
	public void insertClinic(
			 int user_id // ユーザID
			,int partner_patient_id // クリニック側の patient id
			,String period_start // 期間開始日
			,String period_close // 期間終了日
			,String clinic_created
			,String clinic_updated
			,int partner_id // クリニック側のユーザID
			,String partner_name // パートナー名
			,String partner_created
			,String partner_updated
			,String partner_skin_logo
			) {
		// created and updated take the server's clinic timestamps instead of the local clock.
		// partner_skin_logo arrives as a String but goes into an integer column, where numeric
		// text is stored as an integer under SQLite type affinity. insertOrThrow throws if the
		// user already has a clinic row.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();

		values.put("created", clinic_created);
		values.put("updated", clinic_updated);
		values.put("user_id", user_id);
		values.put("partner_patient_id", partner_patient_id);
		values.put("period_start", period_start);
		values.put("period_close", period_close);
		values.put("partner_id", partner_id);
		values.put("partner_name", partner_name);
		values.put("partner_created", partner_created);
		values.put("partner_updated", partner_updated);
		values.put("partner_skin_logo", partner_skin_logo);

		dbw.insertOrThrow(TABLE_CLINIC, null, values);
		dbw.close();
	}

	/**
	 * table : tb_clinic
	 */
	public boolean updateClinic(
  			int user_id // ユーザID
  			,int partner_patient_id // クリニック側の patient id
  			,String period_start // 期間開始日
  			,String period_close // 期間終了日
  			,String clinic_created
  			,String clinic_updated
  			,int partner_id // クリニック側のユーザID
  			,String partner_name // パートナー名
  			,String partner_created
  			,String partner_updated
  			,String partner_skin_logo
			) {
		// Rewrites every clinic column except user_id, created and the logo blob, matching on
		// user_id. The clinic_created argument is accepted but not written.
		String mUID = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();

		values.put("updated", clinic_updated);
		values.put("partner_patient_id", partner_patient_id);
		values.put("period_start", period_start);
		values.put("period_close", period_close);
		values.put("partner_id", partner_id);
		values.put("partner_name", partner_name);
		values.put("partner_created", partner_created);
		values.put("partner_updated", partner_updated);
		values.put("partner_skin_logo", partner_skin_logo);

		int res = dbw.update(TABLE_CLINIC,values,"user_id=?",new String[]{mUID});
		dbw.close();
		return (res == 1);
	}


	/**
	 * table : tb_clinic
	 */
	public boolean updateClinicBytes(int user_id, byte[] image_bytes ) {
		// Writes only the logo blob, so it can run any time after insertClinic has made the row.
		// With no row for the user, nothing is written and false is returned. A null array clears
		// the stored image.
		String mUID = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("skin_logo_bytes", image_bytes);
		int res = dbw.update(TABLE_CLINIC,values,"user_id=?",new String[]{mUID});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_clinic
	 */
	public Boolean isCavi(int user_id) {
		// Reads the user's clinic row and compares a value taken from it with
		// Constants.CLINIC_CAVI_TRUE. Any caught exception leads to false.
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		Cursor c = null;
		// When the user has no clinic row, this -1 is what gets compared.
		Integer cavi = -1;

		Boolean result = false;
		try {
			c = dbr.query(
					TABLE_CLINIC,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					cavi = c.getInt(c.getColumnIndex("cavi"));
				} while(c.moveToNext());
			}
			result = Constants.CLINIC_CAVI_TRUE.equals(cavi);
			return result;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return false;
	}

	/**
	 * Returns (partner_skin_logo as text, skin_logo_bytes) from the user's clinic row, or null
	 * when there is no row. Either element may be null; the blob stays null until
	 * updateClinicBytes has run.
	 */
	public Pair<String, byte[]> getClinicLogoInfo(int user_id) {
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		Cursor c = null;
		Pair<String, byte[]> pairs = null;
		try {
			c = dbr.query(
					TABLE_CLINIC,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					String partner_skin_logo = c.getString(c.getColumnIndex("partner_skin_logo"));
					byte[] blob = c.getBlob(c.getColumnIndex("skin_logo_bytes"));
					pairs = new Pair<String, byte[]>(partner_skin_logo, blob);
				} while(c.moveToNext());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return pairs;
	}

	/**
	 * table : tb_clinic
	 */
	public boolean deleteClinicLogo(int user_id) {
		// Deletes the user's whole clinic row, not just the logo blob. Afterwards
		// getClinicLogoInfo returns null and insertClinic can add a fresh row.
		String UserId = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		int res = dbw.delete(TABLE_CLINIC,"user_id=?",new String[]{UserId});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_ad
	 * 広告を追加
	 */
	public void insertAd(int user_id // ユーザID
			,String ad_created
			,String ad_updated
			,int partner_ad_id
			,int type
			,String link_url
			,String link_image
			,String link_name
			,String link_text
			) {
		// All four ad writers (insertAd, updateAd, updateAdBytes, deleteAdAll) synchronize on the
		// static lock, which every DatabaseHelper instance shares, so their writes never
		// interleave. selectAd and isExistAd read without it.
		synchronized (lock) {
			Log.d("DEBUG_" + this.getClass().getName(), "insertAd start");
			SQLiteDatabase dbw = this.getReadableDatabase();
			ContentValues values = new ContentValues();

			values.put("created", ad_created);
			values.put("updated", ad_updated);
			values.put("user_id", user_id);
			values.put("partner_ad_id", partner_ad_id);
			values.put("type", type);
			values.put("link_url", link_url);
			values.put("link_image", link_image);
			values.put("link_name", link_name);
			values.put("link_text", link_text);

			// Throws SQLException when this user already has the partner_ad_id, because of
			// UNIQUE(user_id, partner_ad_id). Leaving the synchronized block on that exception
			// still releases the lock.
			dbw.insertOrThrow(TABLE_AD, null, values);

			dbw.close();
			Log.d("DEBUG_" + this.getClass().getName(), "insertAd end");
		}
	}

	/**
	 * table : tb_ad
	 * 広告を更新
	 */
	public boolean updateAd(int user_id //ユーザID
			,String ad_updated
			,int partner_ad_id
			,int type
			,String link_url
			,String link_image
			,String link_name
			,String link_text
			) {

		synchronized (lock) {
			Log.d("DEBUG_" + this.getClass().getName(), "updateAd start");
			String mUID = String.valueOf(user_id);
			String partnerAdId = String.valueOf(partner_ad_id);

			SQLiteDatabase dbw = this.getReadableDatabase();
			ContentValues values = new ContentValues();

			values.put("updated", ad_updated);
			values.put("type", type);
			values.put("link_url", link_url);
			values.put("link_image", link_image);
			values.put("link_name", link_name);
			values.put("link_text", link_text);

			// Matches the one ad by user and partner ad id. created, user_id and partner_ad_id
			// stay as inserted, and blob_image is left for updateAdBytes.
			int res = dbw.update(TABLE_AD,values,"user_id=? AND partner_ad_id=?" ,new String[]{mUID, partnerAdId});
			dbw.close();
			Log.d("DEBUG_" + this.getClass().getName(), "updateAd end");
			return (res == 1);
		}
	}

	/**
	 * table : tb_ad
	 * 広告画像を更新
	 */
	public boolean updateAdBytes(int user_id //ユーザID
			,int partner_ad_id
			, byte[] image_bytes) {
		synchronized (lock) {
			Log.d("DEBUG_" + this.getClass().getName(), "updateAdBytes start");
			String uid = String.valueOf(user_id);
			String pNumId = String.valueOf(partner_ad_id);

			SQLiteDatabase dbw = this.getReadableDatabase();
			ContentValues values = new ContentValues();

			values.put("blob_image", image_bytes);

			// True only when the ad row exists. With no row, the image bytes are not stored
			// anywhere.
			int res = dbw.update(TABLE_AD,values,"user_id=? AND partner_ad_id=?" ,new String[]{uid, pNumId});
			dbw.close();
			Log.d("DEBUG_" + this.getClass().getName(), "updateAdBytes end:"+image_bytes.length);
			return (res == 1);

		}
	}

	/**
	 * table : tb_ad
	 * @param user_id ログインユーザーID
	 * @return 広告一覧
	 */
	public List<Ads> selectAd(int user_id) {
		// Turns each ad row of the user into an Ads object with id from partner_ad_id, type and
		// URL. Banner type 1 also gets the image, and text type 2 gets a two-line text; any other
		// type carries only id, type and URL. Row order is SQLite's scan order, since there is no
		// ORDER BY.
		Log.d("DEBUG_" + this.getClass().getName(), "selectAd start");
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);

		List<Ads> ads = new ArrayList<Ads>();
		Cursor c = null;

		try {
			c = dbr.query(
					TABLE_AD,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					Ads ad = new Ads();
					ad.setId(c.getInt(c.getColumnIndex("partner_ad_id")));
					int type = c.getInt(c.getColumnIndex("type"));
					ad.setType(c.getInt(c.getColumnIndex("type")));
					// A banner row whose blob was never written gets no image; this path only
					// logs.
					if (type == 1) { // バナー形式
						if(!c.isNull( c.getColumnIndex("blob_image"))){
							ad.setImageBytes(c.getBlob( c.getColumnIndex("blob_image")));
						}else{
							Log.d("DEBUG_" + this.getClass().getName(), "image is null !!!");
						}

					} else if (type == 2) { // テキスト形式
						String name = "";
						if(!c.isNull( c.getColumnIndex("link_name"))){
							name = (c.getString(c.getColumnIndex("link_name")));
						}
						String text = "";
						if(!c.isNull( c.getColumnIndex("link_text"))){
							text = (c.getString(c.getColumnIndex("link_text")));
						}
						// Name and text are joined with a newline, and a NULL in either becomes an
						// empty part. For name "A" and a NULL text, the result is "A\n".
						ad.setText(String.format("%s\n%s", name, text));
					}
					ad.setUrl(c.getString(c.getColumnIndex("link_url")));
					ads.add(ad);
				} while(c.moveToNext());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();

		Log.d("DEBUG_" + this.getClass().getName(), String.format("---> %d", ads.size()));
		Log.d("DEBUG_" + this.getClass().getName(), "selectAd end");
		return ads;
	}


	/**
	 * Static, so it guards ad writes across every instance of the helper, not only the shared one
	 * from getInstance.
	 */
	static final Object lock = new Object();

	/**
	 * table : tb_ad
	 * @param user_id このユーザーIDの広告を全て削除する
	 * @return 削除件数が 1 件なら true
	 */
	public boolean deleteAdAll(int user_id) {
		// The rows are removed whatever the returned flag says, so false does not mean nothing was
		// deleted.
		synchronized (lock) {
			Log.d("DEBUG_" + this.getClass().getName(), "deleteAdAll start");
			String mUID = String.valueOf(user_id);
			SQLiteDatabase dbw = this.getReadableDatabase();
			int res = dbw.delete(TABLE_AD,"user_id=? ",new String[]{mUID});
			dbw.close();
			Log.d("DEBUG_" + this.getClass().getName(), "deleteAdAll end");
			return (res == 1);
		}
	}


	/**
	 * Counts the matching rows without reading them. Only SQLiteException is caught; that leaves
	 * count at -1 and the answer false. Because of the unique key, the count is 0 or 1.
	 */
	public boolean isExistAd(int user_id, int partner_ad_id) {
		Cursor c = null;
		int count = -1;
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		String partnerAdId = String.valueOf(partner_ad_id);
		try {
			c = dbr.query(
					TABLE_AD,
					new String[]{},
					"user_id=? AND partner_ad_id=?",
					new String[]{uid, partnerAdId},
					null,
					null,
					null);
			count = c.getCount();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return count > 0;
	}

	/**
	 * table : tb_sync
	 * @param user_id
	 * @param table table_name の値
	 * @return 最後に読んだレコードの (_id, post_parameter)、無ければ null
	 */
	public Pair<Integer, String > selectJObjByTable(int user_id, String table ) {
		// Unlike selectSyncAll, this does not filter on flg_valid. With no ORDER BY, the row read
		// last is whichever comes last in SQLite's scan order; with three queued rows for the
		// table, only that last one's pair is returned.
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		Cursor c = null;
		Pair<Integer, String> result = null;
		try {
			c = dbr.query(
					TABLE_SYNC,
					new String[]{},
					"user_id=? AND table_name=?",
					new String[]{uid, table},
					null,
					null,
					null);
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					int mId = c.getInt( c.getColumnIndex("_id"));
					String post_parameter = null;
					if(!c.isNull( c.getColumnIndex("post_parameter"))){
						post_parameter = c.getString(c.getColumnIndex("post_parameter"));
					}
					result = new Pair<Integer, String>(mId, post_parameter);

				} while(c.moveToNext());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return result;
	}


	/**
	 * table : tb_sync
	 * @param user_id
	 * @param table table_name の値
	 * @return _id 昇順の (_id, post_parameter) 一覧
	 */
	public ArrayList<Pair<Integer, String > > selectJObjByTableList(int user_id, String table ) {
		// Ordering by the autoincrement _id, which grows with each insertSync, puts the list in
		// queue order. No flg_valid filter is applied, and a NULL post_parameter comes through as
		// a null second element. After a caught exception, the pairs read so far are returned.
		ArrayList<Pair<Integer, String>> result = new ArrayList<Pair<Integer, String>> ();
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		Cursor c = null;
		try {
			c = dbr.query(
					TABLE_SYNC,
					new String[]{},
					"user_id=? AND table_name=?",
					new String[]{uid, table},
					null,
					null,
					"_id ASC");
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					int mId = c.getInt( c.getColumnIndex("_id"));
					String post_parameter = null;
					if(!c.isNull( c.getColumnIndex("post_parameter"))){
						post_parameter = c.getString(c.getColumnIndex("post_parameter"));
					}
					Pair<Integer, String> item = new Pair<Integer, String>(mId, post_parameter);
					result.add(item);

				} while(c.moveToNext());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return result;
	}

	/**
	 * table : tb_account
	 * @return user_id 最後に読んだアカウントのユーザID、無ければ 0
	 */
	public int getUserId() {
		// Reads every account row with no filter or order. When more than one user is stored, the
		// user_id of the last row in scan order wins. 0 means there is no row, or a
		// SQLiteException was caught.
		int user_id = 0;
		Cursor c = null;
		SQLiteDatabase dbr = this.getReadableDatabase();
		try {
			c = dbr.query(
					TABLE_ACCOUNT,
					null,
					null,
					null,
					null,
					null,
					null);
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					user_id = c.getInt(c.getColumnIndex("user_id"));
				} while(c.moveToNext());
			}
		} catch(SQLiteException e) {
			 e.printStackTrace();
		}finally {
			if (c != null) {
				c.close();
			}
		}
		dbr.close();
		return user_id;
	}


    /**
     * table : tb_account
     * 名前を取得
     * @param user_id ユーザID
     * @return "姓 名"、無ければ空文字
     */
	public String getUserName(int user_id) {
        SQLiteDatabase dbr = this.getReadableDatabase();
        String uid = String.valueOf(user_id);
        String result = "";
        Cursor c = null;
        try {
        	// Joins family and given name with one space. The last matching row is used, which
        	// with UNIQUE user_id is the only one.
        	c = dbr.query(
					TABLE_ACCOUNT,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
	        		String name_family = c.getString(c.getColumnIndex("name_family"));
	        		String name_given = c.getString(c.getColumnIndex("name_given"));
	        		result =  String.format("%s %s", name_family, name_given);
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return result;
    }

	/**
	 * table : tb_account
	 * @param user_id ユーザID
	 * @return "?access_token=" を付けたアクセストークン
	 * @throws DatabaseAccessTokenNullException 取得できなかった場合
	 */
	public String getAccessToken(int user_id) throws DatabaseAccessTokenNullException{
		// Any exception is caught and leaves result null, so a query failure is reported the same
		// way as a missing account: by DatabaseAccessTokenNullException, thrown after the database
		// is closed. A stored token "abc" gives "?access_token=abc".
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		String result = null;
		Cursor c = null;
		try {
			c = dbr.query(
					TABLE_ACCOUNT,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					String access_token = c.getString(c.getColumnIndex("access_token"));
					result = String.format("%s%s", "?access_token=", access_token);
				} while(c.moveToNext());
			}
		}  catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		if (result == null) {
			throw new DatabaseAccessTokenNullException("AccessToken is null.");
		}
		return result;
	}

	/**
	 * table : tb_account
	 * @param user_id ユーザID
	 * @return "&access_token=" を付けたアクセストークン
	 * @throws DatabaseAccessTokenNullException 取得できなかった場合
	 */
	public String getAccessTokenForList(int user_id) throws DatabaseAccessTokenNullException{
		// Same lookup as getAccessToken but with '&' as separator, for URLs that already carry a
		// query. Token "abc" gives "&access_token=abc".
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		String result = null;
		Cursor c = null;
		try {
			c = dbr.query(
					TABLE_ACCOUNT,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);

			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					String access_token = c.getString(c.getColumnIndex("access_token"));
					result = String.format("&access_token=%s", access_token);
				} while(c.moveToNext());
			}
		}  catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		if (result == null) {
			throw new DatabaseAccessTokenNullException("AccessToken is null.");
		}
		return result;
	}

	/**
	 * table : tb_account
	 * @param user_id ユーザID
	 * @return 同期通知
	 */
	public int getShareNotification(int user_id) {
		// 0 comes back when the column holds 0 (its default), when the user has no account row,
		// and when the query fails.
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		int result = 0;
		Cursor c = null;
		try {
			c = dbr.query(
					TABLE_ACCOUNT,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					result = c.getInt(c.getColumnIndex("share_notification"));
				} while(c.moveToNext());
			}
		}  catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return result;
	}

	/**
	 * table : tb_account
	 * @param user_id user_id
	 * @param share_notification 同意フラッグ
	 * @return true or false update結果
	 */
	public boolean updateNotification(int user_id, int share_notification) {
		// Stamps updated with the local time and writes only the flag. Returns false when the user
		// has no account row.
		String uid = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime());
		values.put("share_notification", share_notification);

		int res = dbw.update(TABLE_ACCOUNT,values,"user_id=?",new String[]{uid});
		dbw.close();
		return (res == 1);
	}





	/**
	 * table : tb_account
	 * @param user_id サーバ側のユーザーID
	 * @param access_token access_token (null は不可)
	 * @param refresh_token refresh_token
	 * @param email eメール
	 * @param name_family 姓
	 * @param name_given 名
	 * @param birthday 誕生日
	 * @param sex 性別
	 */
	public void insertAccount(
			int user_id
			,Float height
			,Float weight
			,String access_token
			,Integer expires_in
			,String refresh_token
			,String email
			,String name_family
			,String name_given
			,String birthday
			,Integer sex
			) throws DatabaseAccessTokenNullException {
		// created and updated come from DateFormatUtils, not the column default. Height and weight
		// are Floats going into integer-affinity columns, so 170.0 is stored as 170 while 170.5
		// stays real; selectAccount reads both back through getFloat.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("created", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("user_id", user_id);
		values.put("height", height);
		values.put("weight", weight);
		// The null check comes before insertOrThrow, so no row is written without a token. The
		// schema also declares access_token NOT NULL.
		if (access_token == null) {
			throw new DatabaseAccessTokenNullException("Can not insert null-object.");
		}
		values.put("access_token", access_token);
		if (expires_in != null) {
			values.put("expires_in", expires_in);
		}
		if (refresh_token != null) {
			values.put("refresh_token", refresh_token);
		}
		// email, names, birthday and sex are put even when null, so those columns start as NULL.
		values.put("email", email);
		values.put("name_family", name_family);
		values.put("name_given", name_given);
		values.put("birthday", birthday);
		values.put("sex", sex);
		// Throws SQLException when this user_id already has a row, since user_id is UNIQUE.
		// saveAccount checks with isExistByUserId first and calls updateAccount in that case.
		dbw.insertOrThrow(TABLE_ACCOUNT, null, values);
		dbw.close();
	}

	/**
	 * table : tb_account
	 * @param user_id サーバ側のユーザID
	 * @param height 身長
	 * @param weight 体重
	 * @param access_token アクセストークン (null なら更新しない)
	 * @param refresh_token リフレッシュトークン (null なら更新しない)
	 * @param email メールアドレス (null なら更新しない)
	 * @param name_family 姓
	 * @param name_given 名
	 * @param birthday 誕生日
	 * @param sex 性別
	 * @return update結果
	 */
	public boolean updateAccount(
			int user_id
			,Float height
			,Float weight
			,String access_token
			,Integer expires_in
			,String refresh_token
			,String email
			,String name_family
			,String name_given
			,String birthday
			,Integer sex) {
		// Tokens, expiry and email are kept when the argument is null, so a call with null tokens
		// leaves the stored login intact. Height, weight, names, birthday and sex are always
		// written, so a null there clears the stored value.
		String uid = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("height", height);
		values.put("weight", weight);
		if (access_token != null) {
			values.put("access_token", access_token);
		}
		if (expires_in != null) {
			values.put("expires_in", expires_in);
		}
		if (refresh_token != null) {
			values.put("refresh_token", refresh_token);
		}
		if (email != null) {
			values.put("email", email);
		}
		values.put("name_family", name_family);
		values.put("name_given", name_given);
		values.put("birthday", birthday);
		values.put("sex", sex);

		int res = dbw.update(TABLE_ACCOUNT,values,"user_id=?",new String[]{uid});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_account
	 * @param userId 削除するアカウントのユーザID
	 * @return ログアウトメソッド、userIdから該当アカウントを削除
	 */
	public boolean logoutAccount(int userId) {
        // Removes only the tb_account row. The user's record rows, tb_sync queue and
        // tb_account_option rows stay. Afterwards getUserId no longer sees this user.
        String uid = String.valueOf(userId);
        SQLiteDatabase dbw = this.getReadableDatabase();
        int res = dbw.delete(TABLE_ACCOUNT,"user_id=?",new String[]{uid});
        dbw.close();
        return (res == 1);
    }
	/**
	 * table : tb_account
	 * @param user_id ログインユーザーID
	 * @return アカウント情報を返す
	 */
	public Map<Integer, String> selectAccount(int user_id) {
        // Fixed keys: 1 family name, 2 given name, 3 height, 4 weight, 5 birthday, 6 sex, each
        // left out when its column is NULL. Numbers become text: a height stored as 170 reads as
        // 170.0 through getFloat and is put as "170.0", and sex 2 is put as "2".
        SQLiteDatabase dbr = this.getReadableDatabase();
        Map<Integer, String> accountItems = new HashMap<Integer, String>();
        String uid = String.valueOf(user_id);

        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_ACCOUNT,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);

			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					String name_family = null;
					if(!c.isNull(c.getColumnIndex("name_family"))){
						name_family = c.getString(c.getColumnIndex("name_family"));
					}
					String name_given = null;
					if(!c.isNull(c.getColumnIndex("name_given"))){
						name_given = c.getString(c.getColumnIndex("name_given"));
					}
					String height = null;
					if(!c.isNull(c.getColumnIndex("height"))){
						height = String.valueOf( c.getFloat( c.getColumnIndex("height")));
					}
					String weight = null;
					if(!c.isNull(c.getColumnIndex("weight"))){
						weight = String.valueOf( c.getFloat( c.getColumnIndex("weight")));
					}
					String birthday = null;
					if(!c.isNull(c.getColumnIndex("birthday"))){
						birthday = c.getString( c.getColumnIndex("birthday"));
					}
					String sex = null;
					if(!c.isNull(c.getColumnIndex("sex"))){
						sex = String.valueOf( c.getInt( c.getColumnIndex("sex")));
					}

					if(name_family != null ){
						accountItems.put(1, name_family);
					}
					if(name_given != null ){
						accountItems.put(2, name_given);
					}
					if(height != null ){
						accountItems.put(3, height);
					}
					if(weight != null ){
						accountItems.put(4, weight);
					}
					if(birthday != null ){
						accountItems.put(5, birthday);
					}
					if(sex != null ){
						accountItems.put(6, sex);
					}
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return accountItems;
    }

	/**
	 * table : tb_account
	 * @param user_id ログインユーザーID
	 * @return Float height
	 */
	public Float getHeight(int user_id) {
		// null when there is no row, when the column is NULL, or when the query fails; otherwise
		// the stored height as a Float.
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
        Float height = null;
        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_ACCOUNT,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("height"))){
						height = c.getFloat(c.getColumnIndex("height"));
					}
				} while(c.moveToNext());
			}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return height;
    }

	/**
	 * The table name goes into the query as given. A table without a user_id column raises
	 * SQLiteException, which is caught and answered with false. With a unique key on user_id, as
	 * in tb_account, the count is 0 or 1.
	 */
	public boolean isExistByUserId(int user_id, String table) {
		Cursor c = null;
		int count = -1;
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		try {
			c = dbr.query(
					table,
					new String[]{},
					"user_id=?",
					new String[]{uid},
					null,
					null,
					null);
			count = c.getCount();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return count > 0;
	}

	/**
	 * Needs a table with both user_id and patient_id columns, such as TABLE_DISCLOSED_INFO. True
	 * when any row matches; a caught SQLiteException gives false.
	 */
	public boolean isExistDisclosedInfo(int user_id, String table, int patientId) {
		Cursor c = null;
		int count = -1;
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		String pid = String.valueOf(patientId);
		try {
			c = dbr.query(
					table,
					new String[]{},
					"user_id=? AND patient_id=?",
					new String[]{uid, pid},
					null,
					null,
					null);
			count = c.getCount();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return count > 0;
	}


	/**
	 * @return 該当日のレコードがちょうど 1 件なら true
	 */
	public boolean isExistByDay(int user_id, String table, String day) {
		// Meant for the per-day tables, where UNIQUE(user_id, day) keeps the count at 0 or 1. It
		// tells whether the insert or the update method applies for that day. day must match the
		// stored text exactly.
		Cursor c = null;
		int count = -1;
		SQLiteDatabase dbr = this.getReadableDatabase();
		String uid = String.valueOf(user_id);
		try {
			c = dbr.query(
					table,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{uid, day},
					null,
					null,
					null);
			count = c.getCount();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return count == 1;
	}

	/**
	 * table : tb_action
	 * Insert だけです
	 * @param user_id サーバ側のユーザーID
	 * @param day 日付
	 * @param paramTyoe 1~3 の行番号
	 * @param target 各目標
	 * @param flg_target 各目標に ★の状態
	 */
	public void insertActionByType(
			int user_id
			,String day // day
			,Integer paramTyoe // ここで該当列名を判断
			,String target
			,Integer flg_target
			) {
		// Creates the day's row with one goal slot filled. A paramTyoe outside 1 to 3 still
		// inserts the row, with no slot set. A null paramTyoe throws NullPointerException when the
		// switch unboxes it. A second call for the same day throws SQLException from the unique
		// key.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();

		values.put("created", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("user_id", user_id);
		values.put("day", day);

		switch (paramTyoe) {
		case 1:
			values.put("archive1", target);
			values.put("archive_flg1", flg_target);
			break;
		case 2:
			values.put("archive2", target);
			values.put("archive_flg2", flg_target);
			break;
		case 3:
			values.put("archive3", target);
			values.put("archive_flg3", flg_target);
			break;
		}
		dbw.insertOrThrow(TABLE_ACTION, null, values);
		dbw.close();
	}

	/**
	 * table : tb_action
	 * @param user_id user_id
	 * @param day 日付
	 * @param paramTyoe 1~3 の行番号
	 * @param target 該当項目目標
	 * @param flg_target ★の状態
	 * @return update結果
	 */
	public boolean updateActionByType(
			int user_id
			,String day // day
			,Integer paramTyoe // ここで該当列名を判断
			,String target
			,Integer flg_target
			) {
		// Writes one slot's text and flag and leaves the other two slots and the comment alone.
		// With a paramTyoe outside 1 to 3, only updated changes, yet the result is still true when
		// the row exists.
		String uid = String.valueOf(user_id);

		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime());
		switch (paramTyoe) {
		case 1:
			values.put("archive1", target);
			values.put("archive_flg1", flg_target);
			break;
		case 2:
			values.put("archive2", target);
			values.put("archive_flg2", flg_target);
			break;
		case 3:
			values.put("archive3", target);
			values.put("archive_flg3", flg_target);
			break;
		}
		int res = dbw.update(TABLE_ACTION,values,"user_id=? AND day=?", new String[]{uid, day});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_action
	 * @param user_id user_id
	 * @param comment 自由な感想
	 * @return update結果
	 */
	public boolean updateActionComment(int user_id, String day, String comment) {
		// There is no insert path for the comment, so it is stored only after insertActionByType
		// has made the day's row. Without that row, nothing is written and false is returned.
		String uid = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime());
		values.put("comment", comment);
		int res = dbw.update(TABLE_ACTION,values,"user_id=? AND day=?",new String[]{uid, day});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_action
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return 行番号(1~3) → ★の状態。値のない行は含まない
	 */
	public HashMap<Integer, Integer> selectAction(int user_id, String day) {
        // Only the three flag columns are read; a slot whose flag is NULL is missing from the map
        // even if its goal text is set. Flags 1, NULL and 0 give {1=1, 3=0}.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        HashMap<Integer, Integer> items = new HashMap<Integer, Integer>();

        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_ACTION,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{uid, day},
					null,
					null,
					null);
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("archive_flg1"))){
						int archive_flg = c.getInt(c.getColumnIndex("archive_flg1"));
						items.put(1, archive_flg);
					}
					if(!c.isNull(c.getColumnIndex("archive_flg2"))){
						int archive_flg = c.getInt(c.getColumnIndex("archive_flg2"));
						items.put(2, archive_flg);
					}
					if(!c.isNull(c.getColumnIndex("archive_flg3"))){
						int archive_flg = c.getInt(c.getColumnIndex("archive_flg3"));
						items.put(3, archive_flg);
					}
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return items;
    }


	/**
	 * table : tb_action
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return 行番号(1~3) → 目標
	 */
	public HashMap<Integer, String> selectActionTarget(int user_id, String day) {
        // Same shape as selectAction but with the goal texts, so for one day the flag map and the
        // target map can have different keys.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        HashMap<Integer, String> items = new HashMap<Integer, String>();

        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_ACTION,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{uid, day},
					null,
					null,
					null);

        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("archive1"))){
						String target = c.getString(c.getColumnIndex("archive1"));
						items.put(1, target);
					}if(!c.isNull(c.getColumnIndex("archive2"))){
						String target = c.getString(c.getColumnIndex("archive2"));
						items.put(2, target);
					}if(!c.isNull(c.getColumnIndex("archive3"))){
						String target = c.getString(c.getColumnIndex("archive3"));
						items.put(3, target);
					}
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return items;
    }

	/**
	 * table : tb_action
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return 感想、無ければ null
	 */
	public String getActionComment(int user_id, String day) {
        // Returns from inside the loop at the first non-NULL comment; finally still closes the
        // cursor on that path.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_ACTION,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{uid, day},
					null,
					null,
					null);
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("comment"))){
						String comment = c.getString(c.getColumnIndex("comment"));
						return comment;
					}
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return null;
    }

	/**
	 * table : tb_motion
	 * Insert だけです
	 * @param user_id
	 * @param day
	 * @param type "M" なら中度の列
	 * @param item1 歩数
	 * @param item2 時間
	 */
	public void insertMotionByType(
			int user_id
			,String day // day
			,String type
			,Integer item1
			,Integer item2
			) {
		// Fills only one pair of columns per insert: "M" selects the medium pair and any other
		// non-null type the normal pair. The day's second pair must then go through
		// updateMotionByType. A null type throws NullPointerException at equals.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("created", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("user_id", user_id);
		values.put("day", day);
		// M：中度の歩数枠 ・それ以外：通常の歩数枠
		if (type.equals("M")) {
			values.put("medium_steps", item1);
			values.put("medium_step_time", item2);
		} else {
			values.put("steps", item1);
			values.put("step_time", item2);
		}
		dbw.insertOrThrow(TABLE_MOTION, null, values);
		dbw.close();
	}

	/**
	 * table : tb_motion
	 * @param user_id user_id
	 * @param day 日付
	 * @param type "M" なら中度の列、それ以外は通常の列
	 * @param item1 歩数
	 * @param item2 歩行時間
	 */
	public boolean updateMotionByType(
			int user_id
			,String day // day
			,String type // ここで該当列名を判断
			,Integer item1
			,Integer item2
			) {
		// Overwrites one pair and leaves the other. A null item is written as NULL, which
		// selectMotion then leaves out.
		String uid = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime());
		if (type.equals("M")) {
			values.put("medium_steps", item1);
			values.put("medium_step_time", item2);
		} else {
			values.put("steps", item1);
			values.put("step_time", item2);
		}
		int res = dbw.update(TABLE_MOTION,values,"user_id=? AND day=?", new String[]{uid, day});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_motion
	 * グラフデータ表示用
	 * 指定月の記録があるところだけを返します。
	 * @param user_id ログインユーザーID
	 * @param choiceDay 対象月 (day の前方一致)
	 * @return day → Motion
	 */
	public HashMap<String, Motion> getAllRecordMotion(int user_id, String choiceDay) {
        // Gets every motion row whose day starts with choiceDay and keys them by day. The int user
        // id is written into the SQL text while the prefix is bound as an argument. LIKE treats
        // any % or _ inside choiceDay as a wildcard too. Columns are read by position, as laid out
        // in onCreate.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
		String section = choiceDay + "%";
		Cursor cursor = null;
		HashMap<String, Motion> result = new  HashMap<String, Motion>();
		try {
			cursor = dbr.rawQuery(
					"select * from " + DatabaseHelper.TABLE_MOTION
					+ " where " + " user_id=" +uid
					+ " AND " + "day like ?" + " order by day ASC", new String[]{section});
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// ループでセット
				do {
					Motion motion = new Motion();
					// Positions 4 to 8 are day, steps, step_time, medium_steps and
					// medium_step_time. Unlike selectMotion, NULL columns are not tested before
					// getInt here.
					motion.date = cursor.getString(4);
					motion.step = cursor.getInt(5);
					motion.minutes = cursor.getInt(6);
					motion.step2 = cursor.getInt(7);
					motion.minutes2 = cursor.getInt(8);
					result.put( motion.date, motion);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		dbr.close();
		return result;
	}


	/**
	 * table : tb_motion
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return 1:歩数 2:歩行分数 3:中度の歩数 4:中度の歩行分数、エラー時は null
	 */
	public Map<Integer, Integer> selectMotion(int user_id, String day) {
        // An empty map means either no row for the day or all four columns NULL. null is kept
        // apart for a caught exception.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        HashMap<Integer, Integer>items = new HashMap<Integer, Integer>();

        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_MOTION,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{uid, day},
					null,
					null,
					null);
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("steps"))){
						int step = c.getInt(c.getColumnIndex("steps"));
						items.put(1, step);
					}
					if(!c.isNull(c.getColumnIndex("step_time"))){
						int step_time = c.getInt(c.getColumnIndex("step_time"));
						items.put(2, step_time);
					}
					if(!c.isNull(c.getColumnIndex("medium_steps"))){
						int medium_steps = c.getInt(c.getColumnIndex("medium_steps"));
						items.put(3, medium_steps);
					}
					if(!c.isNull(c.getColumnIndex("medium_step_time"))){
						int medium_step_time = c.getInt(c.getColumnIndex("medium_step_time"));
						items.put(4, medium_step_time);
					}
				} while(c.moveToNext());
			}
        	// Returning inside try means finally closes the cursor first.
        	return items;
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return null;
    }


	/**
	 * table : tb_weight
	 * @param user_id
	 * @param day
	 * @param time
	 * @param weight
	 */
	public void insertWeight(int user_id
			, String day
			, String time
			, Float weight)  {
		// One weight per user and day because of the unique key; time is stored as the text given.
		// Throws SQLException when the day already has a row.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("created", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("user_id", user_id);
		values.put("day", day);
		values.put("time", time);
		values.put("weight", weight);
		dbw.insertOrThrow(TABLE_WEIGHT, null, values);
		dbw.close();
	}

	/**
	 * table : tb_weight
	 * @param user_id
	 * @param day
	 * @param time
	 * @param weight
	 * @return update結果
	 */
	public boolean updateWeight(
			int user_id,
			String day, // day
			String time,
			Float weight
			) {
		// Replaces both time and weight of the day's row, so a null weight clears it.
		String uid = String.valueOf(user_id);

		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime());
		values.put("time", time);
		values.put("weight", weight);

		int res = dbw.update(TABLE_WEIGHT,values,"user_id=? AND day=?", new String[]{uid, day});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_weight
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return Map<String, Float> 時間 → 体重、エラー時は null
	 */
	public Map<String, Float> selectWeight(int user_id, String day) {
        // With one row per day, the map holds at most one entry. The time key may be null, which
        // HashMap accepts, and a NULL weight is kept as a null value.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        Map<String, Float> items = new HashMap<String, Float>();

        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_WEIGHT,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{uid, day},
					null,
					null,
					null);

        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					String time = c.getString(c.getColumnIndex("time"));
					Float w = null;
					if(!c.isNull(c.getColumnIndex("weight"))){
						w = c.getFloat(c.getColumnIndex("weight"));
					}
					items.put(time, w);
				} while(c.moveToNext());
			}
        	return items;
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return null;
    }

	/**
	 * @param user_id ログインユーザーID
	 * @return 最新の値のみを返す、存在しなければ 0をセットして返す
	 */
	public float getWeight(int user_id){
        // Gives the most recent non-NULL weight across all the user's days, or 0 when there is
        // none or the query fails.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        float weight = 0;
        Cursor c = null;
        try {
        	// created の新しい順に並べ、最初に見つかった値を使う
        	c = dbr.query(
					TABLE_WEIGHT,
					new String[]{},
					"user_id=? ORDER BY created DESC",
					new String[]{uid},
					null,
					null,
					null);

        	// Rows come newest created first, and the loop stops at the first one with a weight. A
        	// newer row with a NULL weight is passed over in favour of an older value.
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("weight"))){
						weight = c.getFloat(c.getColumnIndex("weight"));
						break;
					}
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return weight;
    }


	/**
	 * グラフデータ表示用
	 * 指定月の記録があるところだけを返します。
	 * @param user_id ログインしてるユーザーID
	 * @param queryMonth 対象月 (day の前方一致)
	 * @return 指定月の全データ
	 */
	public HashMap<String, Weight> getAllRecordWeight(int user_id, String queryMonth) {
		// Same month-prefix query as getAllRecordMotion, over tb_weight. Each Weight carries the
		// row _id, day, time and the weight as text. A stored weight of exactly 0 becomes an empty
		// string, so callers see it like an empty value; 62.5 becomes "62.5".
		String UID = String.valueOf(user_id);
		SQLiteDatabase dbr = this.getReadableDatabase();
		String section = queryMonth + "%";
		Cursor cursor = null;
		HashMap<String, Weight> result = new  HashMap<String, Weight>();
		try {
			cursor = dbr.rawQuery(
					"select * from " + DatabaseHelper.TABLE_WEIGHT
					+ " where " + " user_id=" +UID
					+ " AND " + "day like ?" + " order by day ASC", new String[]{section});
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// ループでセット
				do {
					Weight weight = new Weight();
					weight.numId = cursor.getInt(0);
					weight.date = cursor.getString(4);
					weight.time = cursor.getString(5);
					Float ft = cursor.getFloat(6);
					if(ft == 0){
						weight.weight = "";
					}else{
						weight.weight =  String.valueOf(ft);
					}
					result.put(weight.date, weight);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		dbr.close();
		return result;
	}

	/**
	 * table : tb_food
	 * ★ unique制約あり
	 * @param user_id user_id
	 * @param day 日付
	 * @param context_type "1":朝 "2":昼 "3":夕 "4":間食
	 * @param food_num 間食は 1~3
	 * @param photo_bytes photo bytes
	 * @param foodurl 画像 URL
	 * @param comment 任意でコメント
	 */
	public void insertFoodByType(
			int user_id
			,String day
			,String context_type
			,Integer food_num // 3つまでありうる
			,byte[] photo_bytes
			,String foodurl
			,String comment
			) {
		// Fills one slot. Context "1", "2" and "3" with food_num 1 give morning, lunch and dinner;
		// "4" with food_num 1 to 3 gives snacks 1 to 3. Any other combination, such as "1" with 2,
		// inserts the day's row with no slot set. food_num is unboxed only after context_type
		// matches, so a null food_num throws once the type is "1" to "4"; a null context_type
		// throws at equals.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();

		values.put("created", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定

		values.put("user_id", user_id);
		values.put("day", day);

		if (context_type.equals("1") && food_num == 1) {
			values.put("mor_photo", photo_bytes);
			values.put("mor_url", foodurl);
			values.put("mor_comment", comment);
		} else if (context_type.equals("2") && food_num == 1) {
			values.put("lun_photo", photo_bytes);
			values.put("lun_url", foodurl);
			values.put("lun_comment", comment);
		} else if (context_type.equals("3") && food_num == 1) {
			values.put("din_photo", photo_bytes);
			values.put("din_url", foodurl);
			values.put("din_comment", comment);
		} else if (context_type.equals("4") && food_num == 1) {
			values.put("meal1_photo", photo_bytes);
			values.put("meal1_url", foodurl);
			values.put("meal1_comment", comment);
		} else if (context_type.equals("4") && food_num == 2) {
			values.put("meal2_photo", photo_bytes);
			values.put("meal2_url", foodurl);
			values.put("meal2_comment", comment);
		} else if (context_type.equals("4") && food_num == 3) {
			values.put("meal3_photo", photo_bytes);
			values.put("meal3_url", foodurl);
			values.put("meal3_comment", comment);
		}
		dbw.insertOrThrow(TABLE_FOOD, null, values);
		dbw.close();
	}


	/**
	 * table : tb_food
	 *  ★ update 成功、否を返す
	 * @param user_id
	 * @param day
	 * @param context_type 種類
	 * @param food_num 番目
	 * @param photo_bytes 写真
	 * @param foodurl
	 * @param comment 任意コメント
	 * @return update結果
	 */
	public boolean updateFoodByType(
			int user_id,
			String day,
			String context_type, // day
			Integer food_num,
			byte[] photo_bytes,
			String foodurl,
			String comment) {
		// Overwrites the three columns of one slot with the arguments, so a null photo or URL
		// clears it. An unmatched combination changes only updated, and still returns true when
		// the row exists.
		String uid = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime());
		if (context_type.equals("1") && food_num == 1) {
			values.put("mor_photo", photo_bytes);
			values.put("mor_url", foodurl);
			values.put("mor_comment", comment);
		} else if (context_type.equals("2") && food_num == 1) {
			values.put("lun_photo", photo_bytes);
			values.put("lun_url", foodurl);
			values.put("lun_comment", comment);
		} else if (context_type.equals("3") && food_num == 1) {
			values.put("din_photo", photo_bytes);
			values.put("din_url", foodurl);
			values.put("din_comment", comment);
		} else if (context_type.equals("4") && food_num == 1) {
			values.put("meal1_photo", photo_bytes);
			values.put("meal1_url", foodurl);
			values.put("meal1_comment", comment);
		} else if (context_type.equals("4") && food_num == 2) {
			values.put("meal2_photo", photo_bytes);
			values.put("meal2_url", foodurl);
			values.put("meal2_comment", comment);
		} else if (context_type.equals("4") && food_num == 3) {
			values.put("meal3_photo", photo_bytes);
			values.put("meal3_url", foodurl);
			values.put("meal3_comment", comment);
		}

		int res = dbw.update(TABLE_FOOD,values,"user_id=? AND day=?", new String[]{uid, day});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_food
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return 1:朝 2:昼 3:夕 4~6:間食 → (コメント → 写真)、記録のないものは含まない
	 */
	public TreeMap<Integer, Map<String, byte[]>> selectFood(int user_id, String day) {
        // Each present slot becomes a one-entry map from its comment to its photo, and the TreeMap
        // keeps slots in order 1 to 6. A slot counts as present when its comment or photo is
        // non-NULL, so the comment key or the photo value can be null. The URL columns are read by
        // selectFoodUrl instead.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        TreeMap<Integer, Map<String, byte[]>> items = new TreeMap<Integer, Map<String,byte[]>>();
        // The morning slot uses this map made before the loop; each later slot makes its own, so
        // the slots of one row never share a map.
        Map<String, byte[]> item = new HashMap<String, byte[]>();
        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_FOOD,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{uid, day},
					null,
					null,
					null);
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("mor_comment"))
							|| !c.isNull(c.getColumnIndex("mor_photo"))){
						String mor_comment = c.getString(c.getColumnIndex("mor_comment"));
						byte[] por_photo = c.getBlob(c.getColumnIndex("mor_photo"));
						item.put(mor_comment, por_photo);
						items.put(1, item);
					}
					if(!c.isNull(c.getColumnIndex("lun_comment"))
							|| !c.isNull(c.getColumnIndex("lun_photo"))){
						String lun_comment = c.getString(c.getColumnIndex("lun_comment"));
						byte[] lun_photo = c.getBlob(c.getColumnIndex("lun_photo"));
						item = new HashMap<String, byte[]>();
						item.put(lun_comment, lun_photo);
						items.put(2, item);
					}
					if(!c.isNull(c.getColumnIndex("din_comment"))
							|| !c.isNull(c.getColumnIndex("din_photo"))){
						String din_comment = c.getString(c.getColumnIndex("din_comment"));
						byte[] din_photo = c.getBlob(c.getColumnIndex("din_photo"));
						item = new HashMap<String, byte[]>();
						item.put(din_comment, din_photo);
						items.put(3, item);
					}
					if(!c.isNull(c.getColumnIndex("meal1_comment"))
							|| !c.isNull(c.getColumnIndex("meal1_photo"))){
						String meal1_comment = c.getString(c.getColumnIndex("meal1_comment"));
						byte[] meal1_photo = c.getBlob(c.getColumnIndex("meal1_photo"));
						item = new HashMap<String, byte[]>();
						item.put(meal1_comment, meal1_photo);
						items.put(4, item);
					}
					if(!c.isNull(c.getColumnIndex("meal2_comment"))
							|| !c.isNull(c.getColumnIndex("meal2_photo"))){
						String meal2_comment = c.getString(c.getColumnIndex("meal2_comment"));
						byte[] meal2_photo = c.getBlob(c.getColumnIndex("meal2_photo"));
						item = new HashMap<String, byte[]>();
						item.put(meal2_comment, meal2_photo);
						items.put(5, item);
					}
					if(!c.isNull(c.getColumnIndex("meal3_comment"))
							|| !c.isNull(c.getColumnIndex("meal3_photo"))){
						String meal3_comment = c.getString(c.getColumnIndex("meal3_comment"));
						byte[] meal3_photo = c.getBlob(c.getColumnIndex("meal3_photo"));
						item = new HashMap<String, byte[]>();
						item.put(meal3_comment, meal3_photo);
						items.put(6, item);
					}
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return items;
    }

	/**
	 * table : tb_food
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return 1:朝 2:昼 3:夕 4~6:間食 → 画像 URL
	 * ★urlがある場合のレコードのみを返す
	 */
	public Map<Integer, String> selectFoodUrl(int user_id, String day) {
        // Slot numbers match selectFood, but presence depends on the URL alone. The two maps can
        // therefore differ for the same day; a photo with no URL appears only in selectFood.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        Map<Integer, String> items = new HashMap<Integer, String>();

        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_FOOD,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{uid, day},
					null,
					null,
					null);
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					// 朝 ★url
					if(!c.isNull(c.getColumnIndex("mor_url"))){
						String mor_comment = c.getString(c.getColumnIndex("mor_url"));
						items.put(1, mor_comment);
					}
					// 昼 ★url
					if(!c.isNull(c.getColumnIndex("lun_url"))){
						String mor_comment = c.getString(c.getColumnIndex("lun_url"));
						items.put(2, mor_comment);
					}
					// 夕 ★url
					if(!c.isNull(c.getColumnIndex("din_url"))){
						String mor_comment = c.getString(c.getColumnIndex("din_url"));
						items.put(3, mor_comment);
					}
					// 1つ目
					if(!c.isNull(c.getColumnIndex("meal1_url"))){
						String mor_comment = c.getString(c.getColumnIndex("meal1_url"));
						items.put(4, mor_comment);
					}
					// 2つ目
					if(!c.isNull(c.getColumnIndex("meal2_url"))){
						String mor_comment = c.getString(c.getColumnIndex("meal2_url"));
						items.put(5, mor_comment);
					}
					// 3つ目
					if(!c.isNull(c.getColumnIndex("meal3_url"))){
						String mor_comment = c.getString(c.getColumnIndex("meal3_url"));
						items.put(6, mor_comment);
					}
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return items;
    }

	/**
	 * table : tb_blood_pressure
	 * Insert だけです
	 * @param user_id user_id
	 * @param day 日付
	 * @param time_type 時間の列名
	 * @param high_type 高値の列名
	 * @param low_type 低値の列名
	 * @param time 時間
	 * @param high 高値
	 * @param low 低値
	 */
	public void insertBloodPressureByType(
			int user_id
			,String day
			,String time_type
			,String high_type
			,String low_type
			,String time
			,Integer high
			,Integer low) {
		// The three column names come from the caller and go straight into ContentValues. They
		// must be one of the schema's mor1/mor2/eve1/eve2 triples, for example mor1_time,
		// mor1_high, mor1_low; an unknown name makes insertOrThrow throw.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();

		values.put("created", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("user_id", user_id);
		values.put("day", day);

		values.put(time_type, time);
		values.put(high_type, high);
		values.put(low_type, low);
		dbw.insertOrThrow(TABLE_BLOOD_PRESSURE, null, values);
		dbw.close();
	}
	/**
	 * table : tb_blood_pressure
	 * @param user_id user_id
	 * @param day 日付
	 * @param time_type 時間の列名
	 * @param high_type 高値の列名
	 * @param low_type 低値の列名
	 * @param time 時間
	 * @param high 高値
	 * @param low 低値
	 * @return update結果
	 */
	public boolean updateBloodPressureByType(
			int user_id
			,String day
			,String time_type
			,String high_type
			,String low_type
			,String time
			,Integer high
			,Integer low) {
		// day is written again with the same value it is matched on, so it does not change. The
		// three named columns of one reading are overwritten and the other readings stay.
		String uid = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime());

		values.put("day", day);

		values.put(time_type, time);
		values.put(high_type, high);
		values.put(low_type, low);

		int res = dbw.update(TABLE_BLOOD_PRESSURE,values,"user_id=? AND day=?", new String[]{uid, day});
		dbw.close();

		return (res == 1);
	}

	/**
	 * table : tb_blood_pressure
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return 未入力の枠は返さない
	 * p1.1 朝1
	 * p1.2 朝2
	 * p1.3 夕1
	 * p1.4 夕2
	 * p2.String は時間、List<Integer> は [高, 低]
	 */
	public TreeMap<Integer, Map<String, List<Integer>>> selectBloodPressure(int user_id, String day) {
        // A reading is included when its time or its high value is non-NULL; a low value alone
        // does not count. Each entry maps the time text, possibly null, to [high, low], where
        // either number may be null. With only mor1 filled at time T as 130/85, the result is
        // {1={T=[130, 85]}}.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        TreeMap<Integer, Map<String, List<Integer>>> result = new TreeMap<Integer, Map<String,List<Integer>>>();
        // The morning-1 reading fills this map; every later reading makes a fresh one, so readings
        // of one row never share a map.
        Map<String, List<Integer>> value = new HashMap<String, List<Integer>>();
        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_BLOOD_PRESSURE,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{uid, day},
					null,
					null,
					null);
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("mor1_time")) // 朝1
							|| !c.isNull(c.getColumnIndex("mor1_high"))){
						String mor1_time = c.getString(c.getColumnIndex("mor1_time"));
						Integer mor1_high = null;
						if(!c.isNull(c.getColumnIndex("mor1_high"))){
							mor1_high = c.getInt(c.getColumnIndex("mor1_high")); // 高
						}
						Integer mor1_low = null;
						if(!c.isNull(c.getColumnIndex("mor1_low"))){
							mor1_low = c.getInt(c.getColumnIndex("mor1_low")); // 低
						}
						List<Integer> item = new ArrayList<Integer>();
						item.add(mor1_high);
						item.add(mor1_low);
						value.put(mor1_time, item);
						result.put(1, value);
					}
					if(!c.isNull(c.getColumnIndex("mor2_time")) // 朝2
							|| !c.isNull(c.getColumnIndex("mor2_high"))){
						String mor2_time = c.getString(c.getColumnIndex("mor2_time"));
						Integer mor2_high = null;
						if(!c.isNull(c.getColumnIndex("mor2_high"))){
							mor2_high = c.getInt(c.getColumnIndex("mor2_high")); // 高
						}
						Integer mor2_low = null;
						if(!c.isNull(c.getColumnIndex("mor2_low"))){
							mor2_low = c.getInt(c.getColumnIndex("mor2_low")); // 低
						}
						List<Integer> item = new ArrayList<Integer>();
						item.add(mor2_high);
						item.add(mor2_low);
						value = new HashMap<String, List<Integer>>();
						value.put(mor2_time, item);
						result.put(2, value);
					}
					if(!c.isNull(c.getColumnIndex("eve1_time")) // 夕1
							|| !c.isNull(c.getColumnIndex("eve1_high"))){
						String eve1_time = c.getString(c.getColumnIndex("eve1_time"));
						Integer eve1_high = null;
						if(!c.isNull(c.getColumnIndex("eve1_high"))){
							eve1_high = c.getInt(c.getColumnIndex("eve1_high")); // 高
						}
						Integer eve1_low = null;
						if(!c.isNull(c.getColumnIndex("eve1_low"))){
							eve1_low = c.getInt(c.getColumnIndex("eve1_low")); // 低
						}
						List<Integer> item = new ArrayList<Integer>();
						item.add(eve1_high);
						item.add(eve1_low);
						value = new HashMap<String, List<Integer>>();
						value.put(eve1_time, item);
						result.put(3, value);
					}
					if(!c.isNull(c.getColumnIndex("eve2_time")) // 夕2
							|| !c.isNull(c.getColumnIndex("eve2_high"))){
						String eve2_time = c.getString(c.getColumnIndex("eve2_time"));
						Integer eve2_high = null;
						if(!c.isNull(c.getColumnIndex("eve2_high"))){
							eve2_high = c.getInt(c.getColumnIndex("eve2_high")); // 高
						}
						Integer eve2_low = null;
						if(!c.isNull(c.getColumnIndex("eve2_low"))){
							eve2_low = c.getInt(c.getColumnIndex("eve2_low")); // 低
						}
						List<Integer> item = new ArrayList<Integer>();
						item.add(eve2_high);
						item.add(eve2_low);
						value = new HashMap<String, List<Integer>>();
						value.put(eve2_time, item);
						result.put(4, value);
					}

				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return result;
    }

	/**
	 * グラフデータ表示用
	 * 指定月の記録があるところだけを返します。
	 * @param user_id ログインしてるユーザーID
	 * @param queryMonth 対象月 (day の前方一致)
	 * @return 指定月の全データ
	 */
	public HashMap<String, Blood> getAllRecordBlood(int user_id, String queryMonth) {

        // Month-prefix query like getAllRecordWeight. All four readings are read by position with
        // no NULL test, so an empty reading is not marked as missing here.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
		String section = queryMonth + "%";
		Cursor cursor = null;
    	HashMap<String, Blood> result = new  HashMap<String, Blood>();
		try {
			cursor = dbr.rawQuery(
					"select * from " + DatabaseHelper.TABLE_BLOOD_PRESSURE
					+ " where " + " user_id=" +uid
					+ " AND " + "day like ?" + " order by day ASC", new String[]{section});
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// ループでセット
				do {
					Blood blood = new Blood();
					blood.numId = cursor.getInt(0);
					blood.date = cursor.getString(4);

					blood.time = cursor.getString(5);
					blood.high = cursor.getInt(6);
					blood.low = cursor.getInt(7);

					blood.time2 = cursor.getString(8);
					blood.high2 = cursor.getInt(9);
					blood.low2 = cursor.getInt(10);

					blood.time3 = cursor.getString(11);
					blood.high3 = cursor.getInt(12);
					blood.low3 = cursor.getInt(13);

					blood.time4 = cursor.getString(14);
					blood.high4 = cursor.getInt(15);
					blood.low4 = cursor.getInt(16);
					result.put( blood.date ,blood);

				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		dbr.close();
		return result;
	}

	/**
	 * グラフデータ表示用
	 * 指定月の記録があるところだけを返します。
	 * @param user_id ログインしてるユーザーID
	 * @param queryMonth 対象月 (day の前方一致)
	 * @return 指定月の全データ
	 */
	public HashMap<String, Glucose> getAllRecordGlucose(int user_id, String queryMonth) {
        // glucose1 to glucose8 take positions 5 to 12: before and after breakfast, before and
        // after lunch, before and after dinner, then before sleep and midnight.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
		String section = queryMonth + "%";
		Cursor cursor = null;
		HashMap<String, Glucose> result = new  HashMap<String, Glucose>();
		try {
			cursor = dbr.rawQuery(
					"select * from " + DatabaseHelper.TABLE_BLOOD_GLUCOSE
					+ " where " + " user_id=" +uid
					+ " AND " + "day like ?" + " order by day ASC", new String[]{section});
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Glucose glucose = new Glucose();
					glucose.date = cursor.getString(4);
					glucose.glucose1 = cursor.getInt(5);
					glucose.glucose2 = cursor.getInt(6);
					glucose.glucose3 = cursor.getInt(7);
					glucose.glucose4 = cursor.getInt(8);
					glucose.glucose5 = cursor.getInt(9);
					glucose.glucose6 = cursor.getInt(10);
					glucose.glucose7 = cursor.getInt(11);
					glucose.glucose8 = cursor.getInt(12);
					result.put(glucose.date, glucose);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		dbr.close();
		return result;
	}

	/**
	 * グラフデータ表示用
	 * 指定月の記録があるところだけを返します。
	 * @param user_id ログインしてるユーザーID
	 * @param queryMonth 対象月 (day の前方一致)
	 * @return 指定月の全データ
	 */
	public HashMap<String, ActionModel> getAllRecordAction(int user_id, String queryMonth) {
        // Reads the comment at 5 and the three star flags at 7, 9 and 11, skipping the goal texts
        // at 6, 8 and 10. archive1 to archive3 of ActionModel therefore hold flags, not goal
        // texts.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
		String section = queryMonth + "%";
		Cursor cursor = null;
		HashMap<String, ActionModel> result = new  HashMap<String, ActionModel>();
		try {
			cursor = dbr.rawQuery(
					"select * from " + DatabaseHelper.TABLE_ACTION
					+ " where " + " user_id=" +uid
					+ " AND " + "day like ?" + " order by day ASC", new String[]{section});
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					ActionModel action = new ActionModel();
					action.date = cursor.getString(4);
					action.comment = cursor.getString(5);
					action.archive1 = cursor.getInt(7);
					action.archive2 = cursor.getInt(9);
					action.archive3 = cursor.getInt(11);
					result.put( action.date, action);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		dbr.close();
		return result;
	}

	/**
	 * table : tb_blood_glucose
	 * Insert だけ
	 * @param user_id user_id
	 * @param day 日付 (UNIQUE制約用)
	 * @param type_column_name 列名
	 * @param glucose 値
	 */
	public void insertGlucoseByType(
			int user_id
			,String day
			,String type_column_name // 該当列名
			,Integer glucose // 値
			) {

		// Inserts the day's row with one of the eight columns set, named by the caller, for
		// example after_lunch. Because of the unique key, the day's other values must then go
		// through updateGlucoseByType.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();

		values.put("created", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定

		values.put("user_id", user_id);
		values.put("day", day);

		values.put(type_column_name, glucose);
		dbw.insertOrThrow(TABLE_BLOOD_GLUCOSE, null, values);
		dbw.close();
	}

	/**
	 * table : tb_blood_glucose
	 * 更新
	 * @param user_id
	 * @param day
	 * @param type_column_nmae 列名
	 * @param glucose 値
	 * @return update結果
	 */

	public boolean updateGlucoseByType(
			int user_id
			,String day // day
			,String type_column_nmae
			,Integer glucose
			) {
		// Writes only the named column. The name is not checked here, and an unknown one makes
		// update throw SQLiteException.
		String UserId = String.valueOf(user_id);

		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime());
		values.put(type_column_nmae, glucose);
		int res = dbw.update(TABLE_BLOOD_GLUCOSE,values,"user_id=? AND day=?", new String[]{UserId, day});
		dbw.close();
		return (res == 1);
	}


	/**
	 * table : tb_blood_glucose
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return 8つの血糖値、入力のないものは含まない。エラー時は null
	 */
	public Map<Integer, Integer> selectBloodGlucose(int user_id, String day) {
        // Keys 1 to 8 follow the table's column order, from before_mor to midnight. An empty map
        // means no row or all NULL; null is kept for a caught exception.
        String userId = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        Map<Integer,Integer> glucoseItems = new HashMap<Integer, Integer>();
        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_BLOOD_GLUCOSE,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{userId, day},
					null,
					null,
					null);

        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("before_mor"))){
						int before_mor = c.getInt(c.getColumnIndex("before_mor"));
						glucoseItems.put(1, before_mor);
					}
					if(!c.isNull(c.getColumnIndex("after_mor"))){
						int after_mor = c.getInt(c.getColumnIndex("after_mor"));
						glucoseItems.put(2, after_mor);
					}
					if(!c.isNull(c.getColumnIndex("before_lunch"))){
						int before_lunch = c.getInt(c.getColumnIndex("before_lunch"));
						glucoseItems.put(3, before_lunch);
					}
					if(!c.isNull(c.getColumnIndex("after_lunch"))){
						int after_lunch = c.getInt(c.getColumnIndex("after_lunch"));
						glucoseItems.put(4, after_lunch);
					}
					if(!c.isNull(c.getColumnIndex("before_dinner"))){
						int before_dinner = c.getInt(c.getColumnIndex("before_dinner"));
						glucoseItems.put(5, before_dinner);
					}
					if(!c.isNull(c.getColumnIndex("after_dinner"))){
						int after_dinner = c.getInt(c.getColumnIndex("after_dinner"));
						glucoseItems.put(6, after_dinner);
					}
					if(!c.isNull(c.getColumnIndex("before_sleep"))){
						int before_sleep = c.getInt(c.getColumnIndex("before_sleep"));
						glucoseItems.put(7, before_sleep);
					}
					if(!c.isNull(c.getColumnIndex("midnight"))){
						int midnight = c.getInt(c.getColumnIndex("midnight"));
						glucoseItems.put(8, midnight);
					}
				} while(c.moveToNext());
			}
        	return glucoseItems;
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return null;
    }



	/**
	 * table : tb_specimens
	 * Insert だけです
	 * 引数は day の後ろから順に cat1 ~ cat25 に入ります
	 */
	public void insertSpecimens(
			int user_id
			,String day // day
			,Integer zenhanye
			,Float total_protein
			,Float alb
			,Integer agru
			,Integer got
			,Integer gpt
			,Integer r_gtp
			,Integer ldh
			,Integer cpk
			,Integer hdl
			,Integer ast
			,Float ldl
			,Float bun
			,Integer creatinine
			,String indole
			,String hba1c
			,Integer sins
			,Float cgb
			,Float ve
			,String igg
			,Integer sod
			,String potassium
			,Integer cl
			,Integer rbc
			,Float rsv
			) {
		// The 25 arguments map in order onto cat1 to cat25, with mixed Integer, Float and String
		// types even though every column is declared integer. Under SQLite type affinity, a Float
		// like 4.2 stays real and text that is not a number stays text. The three readers split
		// the columns by the same types.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("created", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定
		values.put("user_id", user_id);
		values.put("day", day);

		values.put("cat1", zenhanye);
		values.put("cat2", total_protein);
		values.put("cat3", alb);
		values.put("cat4", agru);
		values.put("cat5", got);
		values.put("cat6", gpt);
		values.put("cat7", r_gtp);
		values.put("cat8", ldh);
		values.put("cat9", cpk);
		values.put("cat10", hdl);
		values.put("cat11", ast);
		values.put("cat12", ldl);
		values.put("cat13", bun);
		values.put("cat14", creatinine);
		values.put("cat15", indole);
		values.put("cat16", hba1c);
		values.put("cat17", sins);
		values.put("cat18", cgb);
		values.put("cat19", ve);
		values.put("cat20", igg);
		values.put("cat21", sod);
		values.put("cat22", potassium);
		values.put("cat23", cl);
		values.put("cat24", rbc);
		values.put("cat25", rsv);


		dbw.insertOrThrow(TABLE_SPECIMENS, null, values);
		dbw.close();
	}

	/**
	 * table : tb_specimens
	 */
	public boolean updateSpecimens(
  			int user_id
  			,String day // day
  			,Integer zenhanye
  			,Float total_protein
  			,Float alb
  			,Integer agru
  			,Integer got
  			,Integer gpt
  			,Integer r_gtp
  			,Integer ldh
  			,Integer cpk
  			,Integer hdl
  			,Integer ast
  			,Float ldl
  			,Float bun
  			,Integer creatinine
  			,String indole
  			,String hba1c
  			,Integer sins
  			,Float cgb
  			,Float ve
  			,String igg
  			,Integer sod
  			,String potassium
  			,Integer cl
  			,Integer rbc
  			,Float rsv
			) {
		// Rewrites all 25 columns at once, so a null argument clears that item. updated is stamped
		// and created is kept.
		String uid = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("updated", DateFormatUtils.getDateTime()); // 日時を必ず指定

		values.put("cat1", zenhanye);
		values.put("cat2", total_protein);
		values.put("cat3", alb);
		values.put("cat4", agru);
		values.put("cat5", got);
		values.put("cat6", gpt);
		values.put("cat7", r_gtp);
		values.put("cat8", ldh);
		values.put("cat9", cpk);
		values.put("cat10", hdl);
		values.put("cat11", ast);
		values.put("cat12", ldl);
		values.put("cat13", bun);
		values.put("cat14", creatinine);
		values.put("cat15", indole);
		values.put("cat16", hba1c);
		values.put("cat17", sins);
		values.put("cat18", cgb);
		values.put("cat19", ve);
		values.put("cat20", igg);
		values.put("cat21", sod);
		values.put("cat22", potassium);
		values.put("cat23", cl);
		values.put("cat24", rbc);
		values.put("cat25", rsv);


		int res = dbw.update(TABLE_SPECIMENS,values,"user_id=? AND day=?" ,new String[]{uid, day});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_specimens
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return 整数項目、値のないものは含まない
	 */
	public Map<Integer, Integer> selectSpecimens(int user_id, String day) {
        // Reads the 14 columns that take Integer arguments: cat1, cat4 to cat11, cat14, cat17,
        // cat21, cat23 and cat24. selectSpecimensFloat and selectSpecimensOther cover the other
        // 11, and every map key is the cat number.
        String userId = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        Map<Integer,Integer> items = new HashMap<Integer, Integer>();
        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_SPECIMENS,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{userId, day},
					null,
					null,
					null);

        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					int index = 0;
					index = c.getColumnIndex("cat1");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(1, data);
					}
					index = c.getColumnIndex("cat4");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(4, data);
					}
					index = c.getColumnIndex("cat5");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(5, data);
					}
					index = c.getColumnIndex("cat6");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(6, data);
					}
					index = c.getColumnIndex("cat7");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(7, data);
					}
					index = c.getColumnIndex("cat8");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(8, data);
					}
					index = c.getColumnIndex("cat9");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(9, data);
					}
					index = c.getColumnIndex("cat10");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(10, data);
					}
					index = c.getColumnIndex("cat11");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(11, data);
					}
					index = c.getColumnIndex("cat14");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(14, data);
					}
					index = c.getColumnIndex("cat17");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(17, data);
					}
					index = c.getColumnIndex("cat21");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(21, data);
					}
					index = c.getColumnIndex("cat23");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(23, data);
					}
					index = c.getColumnIndex("cat24");
					if(!c.isNull(index)){
						int data = c.getInt(index);
						items.put(24, data);
					}
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return items;
    }



	/**
	 * table : tb_specimens
	 * @param user_id ログインユーザーID
	 * @param day 選択した日付
	 * @return Float の項目
	 */
	public Map<Integer, Float> selectSpecimensFloat(int user_id, String day){
        // The seven Float items (cat2, cat3, cat12, cat13, cat18, cat19 and cat25), keyed by
        // number and left out when NULL.
        String userId = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        Map<Integer,Float> items = new HashMap<Integer, Float>();
        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_SPECIMENS,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{userId, day},
					null,
					null,
					null);
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					if(!c.isNull(c.getColumnIndex("cat2"))){
						Float data = c.getFloat(c.getColumnIndex("cat2"));
						items.put(2, data);
					}
					if(!c.isNull(c.getColumnIndex("cat3"))){
						Float data = c.getFloat(c.getColumnIndex("cat3"));
						items.put(3, data);
					}
					if(!c.isNull(c.getColumnIndex("cat12"))){
						Float data = c.getFloat(c.getColumnIndex("cat12"));
						items.put(12, data);
					}
					if(!c.isNull(c.getColumnIndex("cat13"))){
						Float data = c.getFloat(c.getColumnIndex("cat13"));
						items.put(13, data);
					}
					if(!c.isNull(c.getColumnIndex("cat18"))){
						Float data = c.getFloat(c.getColumnIndex("cat18"));
						items.put(18, data);
					}
					if(!c.isNull(c.getColumnIndex("cat19"))){
						Float data = c.getFloat(c.getColumnIndex("cat19"));
						items.put(19, data);
					}
					if(!c.isNull(c.getColumnIndex("cat25"))){
						Float data = c.getFloat(c.getColumnIndex("cat25"));
						items.put(25, data);
					}
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return items;
    }


	/**
	 * table : tb_specimens
	 * @param user_id ログインしてるユーザーID
	 * @param day 選択した日付
	 * @return 文字列の項目
	 */
	public Map<Integer, String> selectSpecimensOther(int user_id, String day) {
        // The four String items (cat15, cat16, cat20 and cat22). Numeric text may have been stored
        // as a number under integer affinity; getString then returns it in text form.
        String userId = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        Map<Integer,String> items = new HashMap<Integer, String>();
        Cursor c = null;
        try {
        	c = dbr.query(
					TABLE_SPECIMENS,
					new String[]{},
					"user_id=? AND day=?",
					new String[]{userId, day},
					null,
					null,
					null);
        	if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					int index = c.getColumnIndex("cat15");
					if(!c.isNull(index)){
						String data = c.getString(index);
						items.put(15, data);
					}
					index = c.getColumnIndex("cat16");
					if(!c.isNull(index)){
						String data = c.getString(index);
						items.put(16, data);
					}
					index = c.getColumnIndex("cat20");
					if(!c.isNull(index)){
						String data = c.getString(index);
						items.put(20, data);
					}
					index = c.getColumnIndex("cat22");
					if(!c.isNull(index)){
						String data = c.getString(index);
						items.put(22, data);
					}

				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return items;
    }

	/**
	 * table : tb_disclosed_info
	 * @param user_id
	 * @param name
	 * @param patient_id
	 * @param disclosed_updated
	 */
	public void insertDisclosedInfo(
			int user_id,
			String name,
			int patient_id,
			String disclosed_updated) {
		// created is local time, while updated is the server's disclosure time, which
		// selectDisclosedInfo sorts on. flg_valid starts at 1, so a new entry is listed at once.
		// The table-wide UNIQUE on patient_id makes a repeated patient_id throw.
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();

		values.put("created", DateFormatUtils.getDateTime());
		values.put("updated", disclosed_updated); // 開示時日付記録
		values.put("user_id", user_id);
		values.put("name", name);
		values.put("patient_id", patient_id);
		values.put("flg_valid", 1);// 使うとき
		dbw.insertOrThrow(TABLE_DISCLOSED_INFO, null, values);
		dbw.close();
	}

	/**
	 * table : tb_disclosed_info
	 */
	public boolean updateDisclosedInfo(
			int user_id,
			String name,
			int partner_patient_id,
			String disclosed_updated,
			Integer flg_valid
			) {
		// Matches on user and patient id and writes the same patient id back. flg_valid 0 hides
		// the entry from selectDisclosedInfo without deleting it; a null flg_valid writes NULL,
		// which hides it as well.
		String mUID = String.valueOf(user_id);
		String pid = String.valueOf(partner_patient_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("patient_id", partner_patient_id);
		values.put("updated", disclosed_updated);
		values.put("flg_valid", flg_valid); // 使うときは 1/ 使わないときは 0

		int res = dbw.update(TABLE_DISCLOSED_INFO,values,"user_id=? AND patient_id=?",new String[]{mUID, pid});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_disclosed_info
	 */
	public boolean deleteDisclosedInfoAll(int user_id) {
		// Removes all of the user's entries. As with deleteAdAll, the flag is true only when
		// exactly one row went.
		String uid = String.valueOf(user_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		int res = dbw.delete(TABLE_DISCLOSED_INFO,"user_id=?",new String[]{uid});
		dbw.close();
		return (res == 1);
	}

	/**
	 * table : tb_disclosed_info
	 * @param user_id
	 * @param partner_patient_id
	 * @return 削除結果
	 */
	public boolean deleteDisclosedInfo(int user_id, int partner_patient_id) {
		// patient_id is unique, so at most one row matches and true means it was removed.
		String uid = String.valueOf(user_id);
		String patientId = String.valueOf(partner_patient_id);
		SQLiteDatabase dbw = this.getReadableDatabase();
		int res = dbw.delete(TABLE_DISCLOSED_INFO,"user_id=? AND patient_id=?",new String[]{uid, patientId});
		dbw.close();
		return (res == 1);
	}


	/**
	 * table : tb_disclosed_info
	 * @param user_id
	 * @return flg_valid=1 のものを updated 昇順で
	 */
	public List<DisclosedInfo> selectDisclosedInfo(int user_id) {
        // Sorting by updated compares the stored strings as text, so the list is in time order
        // only while every value uses one format. numId carries the patient id.
        String uid = String.valueOf(user_id);
        SQLiteDatabase dbr = this.getReadableDatabase();
        List<DisclosedInfo> disclosedInfos = new ArrayList<DisclosedInfo>();
        Cursor c = null;
        try {
        	c = dbr.query(
        			TABLE_DISCLOSED_INFO,
        			new String[]{},
					"user_id=? AND flg_valid=1",
					new String[]{uid},
					null,
					null,
					"updated ASC");

			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					DisclosedInfo info = new DisclosedInfo();
					info.numId = c.getInt(c.getColumnIndex("patient_id"));
					info.name = c.getString(c.getColumnIndex("name"));
					disclosedInfos.add(info);
				} while(c.moveToNext());
			}
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
        	if (c != null) {c.close();}
        }
        dbr.close();
        return disclosedInfos;
    }

	// ---------------------------------------------------------------------------------------
	// Members the app's callers use: one shared helper, the account/session of tb_account,
	// the tb_sync upload queue, and the state of an unfinished registration.
	// ---------------------------------------------------------------------------------------

	private static DatabaseHelper sInstance;

	/**
	 * The one helper of the app, over the application context.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		// synchronized so that two threads using it for the first time cannot each create a
		// helper. Later calls ignore the context argument and return the first instance.
		if (sInstance == null) {
			sInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * The callers close the database after each call. With the shared helper ({@link #getInstance}),
	 * each caller gets its own reference, so its close releases that one and never closes the
	 * database under another; a helper of its own closes its database as before.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		if (this == sInstance) db.acquireReference();
		return db;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Each get on the shared helper adds a reference that only close() gives back, so code
		// that gets the database must close it once per get.
		SQLiteDatabase db = super.getReadableDatabase();
		if (this == sInstance) db.acquireReference();
		return db;
	}

	/** Per-account settings that tb_account has no column for (name → value). */
	static final String TABLE_ACCOUNT_OPTION = "tb_account_option";
	/** The one in-progress registration (new account, PIN, first user data). */
	static final String TABLE_REGISTRATION = "tb_registration";

	/** The user's notification switches (point news), written by the notification settings screen. */
	static final String TABLE_NOTIFICATION_SETTING = "tb_notification_setting";

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Runs on every open, after onCreate or onUpgrade when those apply, so these three tables
		// appear in a database of any age without a version bump. IF NOT EXISTS makes repeat runs
		// do nothing. A read-only open skips the block.
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT_OPTION + "("
					+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "    user_id integer NOT NULL,"
					+ "    name TEXT NOT NULL,"
					+ "    value TEXT,"
					+ "    UNIQUE(user_id, name) "
					+ ");");
			// A user with no row here counts as opted in, through both the column default of 1 and
			// isPointNotificationEnabled's own default.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION_SETTING + "("
					+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "    user_id integer NOT NULL UNIQUE,"
					+ "    point_notification integer DEFAULT 1 "
					+ ");");
			// _id has no AUTOINCREMENT because putRegistration always uses _id 1, keeping this
			// table to a single registration row.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REGISTRATION + "("
					+ "   _id INTEGER PRIMARY KEY NOT NULL,"
					+ "    register_status integer,"
					+ "    register_type integer,"
					+ "    user_id integer,"
					+ "    username TEXT,"
					+ "    password TEXT,"
					+ "    token_type TEXT,"
					+ "    access_token TEXT,"
					+ "    expires_in integer,"
					+ "    refresh_token TEXT,"
					+ "    patient_id integer,"
					+ "    height REAL,"
					+ "    weight REAL,"
					+ "    last_measured_date TEXT,"
					+ "    cooperate_date TEXT,"
					+ "    karte_id integer,"
					+ "    email TEXT,"
					+ "    phone_no TEXT,"
					+ "    family_name TEXT,"
					+ "    given_name TEXT,"
					+ "    birthday TEXT,"
					+ "    sex integer,"
					+ "    karte_created_at TEXT,"
					+ "    karte_updated_at TEXT,"
					+ "    is_dman_wake integer DEFAULT 0,"
					+ "    show_dft_ui integer DEFAULT 0 "
					+ ");");
		}
	}

	/** The database for callers that run their own queries or transactions. */
	public SQLiteDatabase getDatabase() {
		// On the shared helper this is a counted reference, to be closed like any other get.
		return this.getWritableDatabase();
	}

	// ----- point notices -----

	/** The feature the point notices of the account belong to. */
	public String getAccountFeatureType() {
		// A fixed name that does not depend on the stored account.
		return "point";
	}

	/** True when the stored account may use the feature [type]: a user is logged in. */
	public boolean checkFeatureType(String type) {
		// The type argument is not read; the answer depends only on whether an account row with a
		// non-zero user id exists.
		return hasUser();
	}

	/** Keeps the time (UTC, as the server gives it) of the last point notice shown to the user. */
	public void updateLatestPointNotifyDate(SQLiteDatabase db, String date) {
		// The table is created here on first use rather than in onOpen, so it exists only after
		// the first call. INSERT OR REPLACE keeps one row per user_id, so a newer date overwrites
		// the older one. getUserId opens its own reference, separate from the db passed in, and
		// gives 0 when nobody is logged in.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_point_notify (user_id integer PRIMARY KEY, latest_notify_date TEXT)");
		db.execSQL("INSERT OR REPLACE INTO tb_point_notify (user_id, latest_notify_date) VALUES (?, ?)", new Object[]{getUserId(), date});
	}

	// ----- tb_sync: the offline upload queue -----

	/** The user whose records are queued: the stored account's user id, 0 when logged out. */
	public int getPubId() {
		// Same value as getUserId: the last account row's user id, or 0.
		return getUserId();
	}

	/**
	 * Queues a record for upload.
	 * @return the new tb_sync _id
	 */
	public long insertRecord(int user_id, String table_name, String post_parameter) {
		// Delegates to insertSync, so the row is queued with flg_valid 1 and the new _id is
		// returned.
		return insertSync(user_id, table_name, post_parameter);
	}

	/**
	 * Queued records of one table, oldest first, as (_id, post_parameter); all of the user's
	 * queued records when table is null.
	 */
	public ArrayList<Pair<Integer, String>> getUnsentRecords(int user_id, String table) {
		// With a table name, the rows come from selectJObjByTableList; without one, the query
		// below selects all of the user's rows, also oldest first. Neither path filters on
		// flg_valid, unlike getUnsentRecordMap.
		if (table != null) {
			return selectJObjByTableList(user_id, table);
		}
		ArrayList<Pair<Integer, String>> result = new ArrayList<Pair<Integer, String>>();
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor c = null;
		try {
			c = dbr.query(TABLE_SYNC, new String[]{"_id", "post_parameter"}, "user_id=?",
					new String[]{String.valueOf(user_id)}, null, null, "_id ASC");
			// A fresh cursor sits before the first row, so moveToNext alone visits every row, and
			// an empty result skips the loop.
			while (c.moveToNext()) {
				// Columns 0 and 1 follow the projection above, _id and then post_parameter.
				result.add(new Pair<Integer, String>(c.getInt(0), c.isNull(1) ? null : c.getString(1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return result;
	}

	/** All queued records of the user: _id → [table_name, post_parameter]. */
	public HashMap<Integer, List<String>> getUnsentRecordMap(int user_id) {
		// Copied into a new HashMap so the caller gets that concrete type. The contents are those
		// of selectSyncAll: only rows with flg_valid 1 and a table_name.
		return new HashMap<Integer, List<String>>(selectSyncAll(user_id));
	}

	/** Token suffix for a one-day download URL ("?access_token=..."). */
	public String getDailyKey(int user_id) throws DatabaseAccessTokenNullException {
		return getAccessToken(user_id);
	}

	/** Token suffix for a month search URL that already has a query ("&access_token=..."). */
	public String getMonthlyKey(int user_id) throws DatabaseAccessTokenNullException {
		// Delegates to getAccessTokenForList, giving the '&' form.
		return getAccessTokenForList(user_id);
	}

	/** Suffix of the upload URLs ("?access_token=..."). */
	public String getPathSuffix(int user_id) throws DatabaseAccessTokenNullException {
		return getAccessToken(user_id);
	}

	/** Query string with the user's token ("?access_token=..."). */
	public String getAccessTokenQuery(int user_id) throws DatabaseAccessTokenNullException {
		// Same string as getAccessToken; getDailyKey and getPathSuffix return it too.
		return getAccessToken(user_id);
	}

	// ----- tb_account: the logged-in account -----

	/**
	 * The user's access token itself, without a URL prefix.
	 * @throws DatabaseAccessTokenNullException when no account of that user is stored
	 */
	public String getAccessTokenString(int user_id) throws DatabaseAccessTokenNullException {
		// Reads the raw access_token column. getAccountText returns null for a missing row and for
		// a caught query error, and both end in the exception.
		String token = getAccountText(user_id, "access_token");
		if (token == null) {
			throw new DatabaseAccessTokenNullException("AccessToken is null.");
		}
		return token;
	}

	/**
	 * The stored account's access token.
	 * @throws DatabaseAccessTokenNullException when no account is stored
	 */
	public String getToken() throws DatabaseAccessTokenNullException {
		// Uses the user picked by getUserId. With no account, it asks for user 0, finds nothing
		// and throws.
		return getAccessTokenString(getUserId());
	}

	/** The user id of the account holding this token, or null. */
	public String findUserId(String token) {
		// Looks the token up by exact match and returns the first user id as decimal text, so 42
		// becomes "42". Returns null when no row holds the token or the query fails.
		String result = null;
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor c = null;
		try {
			c = dbr.query(TABLE_ACCOUNT, new String[]{"user_id"}, "access_token=?",
					new String[]{token}, null, null, null);
			if (c.moveToFirst()) {
				result = String.valueOf(c.getInt(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return result;
	}

	public boolean hasUser() {
		// getUserId uses 0 for none, so a stored user_id of 0 also reads as no user.
		return getUserId() != 0;
	}

	public boolean isLoggedIn() {
		return hasUser();
	}

	/**
	 * getCurrentUserId, getCurrentAccountId, getAccountId, getCustomerId, getWelvovanFacilityId,
	 * getSession, getPatientId and getCurrentPatientId all return getUserId(), so each one opens
	 * and scans tb_account on every call.
	 */
	public int getCurrentUserId() {
		return getUserId();
	}

	public int getCurrentAccountId() {
		return getUserId();
	}

	public int getAccountId() {
		return getUserId();
	}

	public int getCustomerId() {
		return getUserId();
	}

	/** The logged-in user whose token the facility search sends. */
	public int getWelvovanFacilityId() {
		return getUserId();
	}

	/** Query string with the user's token ("?access_token=..."), as getAccessTokenQuery. */
	public String getQueryParams(int user_id) throws DatabaseAccessTokenNullException {
		// Two delegations deep: getAccessTokenQuery, then getAccessToken.
		return getAccessTokenQuery(user_id);
	}

	/** The stored session: the logged-in user's id (0 when none). */
	public int getSession() {
		return getUserId();
	}

	/** True while a user is logged in, whose web pages may hold cookies. */
	public boolean hasWebSession() {
		return hasUser();
	}

	/** Ends the session of this user: removes the account row, as logoutAccount. */
	public boolean clearSession(int userId) {
		// Leaves the user's tb_account_option rows in place; deleteUser removes those as well.
		return logoutAccount(userId);
	}

	public int getPatientId() {
		return getUserId();
	}

	public int getCurrentPatientId() {
		return getUserId();
	}

	/**
	 * Stores the account after a login: tb_account row (inserted, or updated when the user is
	 * already stored) and the values tb_account has no column for.
	 */
	public void saveAccount(int user_id, Float height, Float weight, String access_token,
			Integer expires_in, String refresh_token, String email, String name_family,
			String name_given, String birthday, Integer sex, String phone_no, String cooperated_at,
			boolean acceptAgreement, boolean acceptAutoLogin) {
		try {
			// Chooses update or insert by whether the user already has a row, which avoids
			// insertAccount's unique-key failure. Only the insert path can throw for a null token,
			// and then the method returns before writing any option. On the update path, a null
			// token keeps the stored one.
			if (isExistByUserId(user_id, TABLE_ACCOUNT)) {
				updateAccount(user_id, height, weight, access_token, expires_in, refresh_token,
						email, name_family, name_given, birthday, sex);
			} else {
				insertAccount(user_id, height, weight, access_token, expires_in, refresh_token,
						email, name_family, name_given, birthday, sex);
			}
		} catch (DatabaseAccessTokenNullException e) {
			e.printStackTrace();
			return;
		}
		// Options are written after the account row. A null phone_no or cooperated_at removes that
		// option, and the two booleans are kept as "1" or "0".
		putOption(user_id, "phone_no", phone_no);
		putOption(user_id, "cooperated_at", cooperated_at);
		putOption(user_id, "accept_agreement", acceptAgreement ? "1" : "0");
		putOption(user_id, "accept_auto_login", acceptAutoLogin ? "1" : "0");
	}

	public void saveUser(int user_id, Float height, Float weight, String access_token,
			Integer expires_in, String refresh_token, String email, String name_family,
			String name_given, String birthday, Integer sex, String phone_no, String cooperated_at,
			boolean acceptAgreement, boolean acceptAutoLogin) {
		// Same as saveAccount. The other saveUser overload, which takes an int register_status
		// first and a longer list, writes tb_registration instead.
		saveAccount(user_id, height, weight, access_token, expires_in, refresh_token, email,
				name_family, name_given, birthday, sex, phone_no, cooperated_at, acceptAgreement,
				acceptAutoLogin);
	}

	/** Removes the user's account row and its settings (log out). */
	public boolean deleteUser(int user_id) {
		// Option rows go first, then logoutAccount deletes the account row. The result reflects
		// only the account row.
		SQLiteDatabase dbw = this.getWritableDatabase();
		dbw.delete(TABLE_ACCOUNT_OPTION, "user_id=?", new String[]{String.valueOf(user_id)});
		return logoutAccount(user_id);
	}

	public boolean deleteAccount(int user_id) {
		return deleteUser(user_id);
	}

	public boolean clearAccount(int user_id) {
		return deleteUser(user_id);
	}

	public String getEmail(int user_id) {
		return getAccountText(user_id, "email");
	}

	public String getPhoneNumber(int user_id) {
		return getOption(user_id, "phone_no");
	}

	public String getNameFamily(int user_id) {
		return getAccountText(user_id, "name_family");
	}

	public String getNameGiven(int user_id) {
		return getAccountText(user_id, "name_given");
	}

	public String getBirthday(int user_id) {
		return getAccountText(user_id, "birthday");
	}

	public Integer getSex(int user_id) {
		// The integer column is read as text and parsed back, so a stored 2 gives "2" and then 2.
		String sex = getAccountText(user_id, "sex");
		return sex == null ? null : Integer.valueOf(sex);
	}

	/** One tb_account column of the user as text, or null. */
	private String getAccountText(int user_id, String column) {
		// column goes into the projection unchecked and must be a tb_account column; a wrong name
		// raises an exception, which is caught and gives null. Only the first matching row is
		// read, which UNIQUE user_id makes the only one.
		String result = null;
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor c = null;
		try {
			c = dbr.query(TABLE_ACCOUNT, new String[]{column}, "user_id=?",
					new String[]{String.valueOf(user_id)}, null, null, null);
			if (c.moveToFirst() && !c.isNull(0)) {
				result = c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		dbr.close();
		return result;
	}

	/** Stores one account setting; null removes it. */
	private void putOption(int user_id, String name, String value) {
		// CONFLICT_REPLACE deletes any row with the same (user_id, name) and inserts a new one, so
		// setting an option twice leaves one row holding the newer value.
		SQLiteDatabase dbw = this.getWritableDatabase();
		if (value == null) {
			dbw.delete(TABLE_ACCOUNT_OPTION, "user_id=? AND name=?", new String[]{String.valueOf(user_id), name});
			return;
		}
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("name", name);
		values.put("value", value);
		dbw.insertWithOnConflict(TABLE_ACCOUNT_OPTION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * null when the option was never set or was removed by a null value. The boolean readers
	 * compare with "1", so an absent option reads as false.
	 */
	private String getOption(int user_id, String name) {
		String result = null;
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor c = null;
		try {
			c = dbr.query(TABLE_ACCOUNT_OPTION, new String[]{"value"}, "user_id=? AND name=?",
					new String[]{String.valueOf(user_id), name}, null, null, null);
			if (c.moveToFirst() && !c.isNull(0)) {
				result = c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		return result;
	}

	// ----- tb_registration: a registration that is not finished yet -----

	/**
	 * Stores the registration reached after login of a user whose data is not complete yet
	 * (status, tokens and the user data the server sent).
	 */
	public void saveUser(int register_status, Integer register_type, Integer user_id,
			String token_type, String access_token, Integer expires_in, String refresh_token,
			Integer patient_id, Float height, Float weight, String last_measured_date,
			String cooperate_date, Integer karte_id, String email, String phone_no,
			String family_name, String given_name, String birthday, Integer sex,
			String karte_created_at, String karte_updated_at, boolean is_dman_wake) {
		// All 22 values are put, nulls included, so this overwrites every column it names in the
		// registration row. username, password and show_dft_ui are not among them and keep what
		// saveRegisterState or updateRegistrationStatus left.
		ContentValues values = new ContentValues();
		values.put("register_status", register_status);
		values.put("register_type", register_type);
		values.put("user_id", user_id);
		values.put("token_type", token_type);
		values.put("access_token", access_token);
		values.put("expires_in", expires_in);
		values.put("refresh_token", refresh_token);
		values.put("patient_id", patient_id);
		values.put("height", height);
		values.put("weight", weight);
		values.put("last_measured_date", last_measured_date);
		values.put("cooperate_date", cooperate_date);
		values.put("karte_id", karte_id);
		values.put("email", email);
		values.put("phone_no", phone_no);
		values.put("family_name", family_name);
		values.put("given_name", given_name);
		values.put("birthday", birthday);
		values.put("sex", sex);
		values.put("karte_created_at", karte_created_at);
		values.put("karte_updated_at", karte_updated_at);
		values.put("is_dman_wake", is_dman_wake ? 1 : 0);
		putRegistration(values);
	}

	/** Stores the registration state of a new account (status, login name and password). */
	public void saveRegisterState(int register_status, String username, String password, boolean is_dman_wake) {
		// Writes four columns of the registration row and keeps the rest, so it can run before or
		// after saveUser without erasing that data.
		ContentValues values = new ContentValues();
		values.put("register_status", register_status);
		values.put("username", username);
		values.put("password", password);
		values.put("is_dman_wake", is_dman_wake ? 1 : 0);
		putRegistration(values);
	}

	/** Sets the registration status (and type, user and the DFT UI flag). */
	public void updateRegistrationStatus(int register_status, Integer register_type, Integer user_id, boolean show_dft_ui) {
		// A null register_type or user_id is written as NULL; show_dft_ui is stored as 1 or 0.
		ContentValues values = new ContentValues();
		values.put("register_status", register_status);
		values.put("register_type", register_type);
		values.put("user_id", user_id);
		values.put("show_dft_ui", show_dft_ui ? 1 : 0);
		putRegistration(values);
	}

	/** Writes the given columns into the single registration row, creating it if needed. */
	private void putRegistration(ContentValues values) {
		// Updates first and inserts only when no row with _id 1 changed, which keeps the table to
		// one row. _id is added to values only on the insert path, so the caller's ContentValues
		// changes then.
		SQLiteDatabase dbw = this.getWritableDatabase();
		int res = dbw.update(TABLE_REGISTRATION, values, "_id=1", null);
		if (res == 0) {
			values.put("_id", 1);
			dbw.insertOrThrow(TABLE_REGISTRATION, null, values);
		}
	}

	/** The stored registration; its status is NoStatus (-1) when none is stored. */
	public RegistrationData getRegistrationData() {
		// Reads the single row _id 1 into a RegistrationData. A NULL status becomes -1, and
		// optional integers go through intOrNull so NULL stays null, while karte_id uses getInt
		// directly. userId is taken from the patient_id column, not from user_id. The two flags
		// are true only for a stored 1.
		RegistrationData data = new RegistrationData();
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor c = null;
		try {
			c = dbr.query(TABLE_REGISTRATION, null, "_id=1", null, null, null, null);
			if (c.moveToFirst()) {
				data.currentStatus = c.isNull(c.getColumnIndex("register_status")) ? -1 : c.getInt(c.getColumnIndex("register_status"));
				data.registerType = intOrNull(c, "register_type");
				data.userId = intOrNull(c, "patient_id");
				data.username = c.getString(c.getColumnIndex("username"));
				data.password = c.getString(c.getColumnIndex("password"));
				data.tokenType = c.getString(c.getColumnIndex("token_type"));
				data.accessToken = c.getString(c.getColumnIndex("access_token"));
				data.expiresIn = intOrNull(c, "expires_in");
				data.refreshToken = c.getString(c.getColumnIndex("refresh_token"));
				data.height = c.isNull(c.getColumnIndex("height")) ? null : c.getFloat(c.getColumnIndex("height"));
				data.weight = c.isNull(c.getColumnIndex("weight")) ? null : c.getFloat(c.getColumnIndex("weight"));
				data.recordedAt = c.getString(c.getColumnIndex("last_measured_date"));
				data.cooperatedAt = c.getString(c.getColumnIndex("cooperate_date"));
				data.welvovanUserId = c.getInt(c.getColumnIndex("karte_id"));
				data.email = c.getString(c.getColumnIndex("email"));
				data.phoneno = c.getString(c.getColumnIndex("phone_no"));
				data.nameFamily = c.getString(c.getColumnIndex("family_name"));
				data.nameGiven = c.getString(c.getColumnIndex("given_name"));
				data.birthday = c.getString(c.getColumnIndex("birthday"));
				data.sex = intOrNull(c, "sex");
				data.createdAt = c.getString(c.getColumnIndex("karte_created_at"));
				data.updatedAt = c.getString(c.getColumnIndex("karte_updated_at"));
				data.isDmanWake = c.getInt(c.getColumnIndex("is_dman_wake")) == 1;
				data.showDftUi = c.getInt(c.getColumnIndex("show_dft_ui")) == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		return data;
	}

	/**
	 * Gives null for a NULL column instead of reading it with getInt.
	 */
	private static Integer intOrNull(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return c.isNull(i) ? null : c.getInt(i);
	}

	/** Drops the stored registration (registration given up or finished). */
	public void clearUserData() {
		// No selection, so every row goes; with putRegistration keeping a single row, that row is
		// the registration, and the next getRegistrationData finds none.
		this.getWritableDatabase().delete(TABLE_REGISTRATION, null, null);
	}

	/** Drops the stored registration and gives the freed space back. */
	public void compactData() {
		// VACUUM rebuilds the file and releases the freed pages. SQLite refuses it inside an open
		// transaction, so this must not run within one.
		clearUserData();
		this.getWritableDatabase().execSQL("VACUUM");
	}

	/** The OMRON connect devices' last sync times (device type to "yyyy-MM-dd'T'HH:mm:ss'Z'"); empty before any. */
	public Map<String, ?> load() {
		// Reads a shared preferences file through the application context, not a table of this
		// database. getAll returns every key of that file.
		return appContext.getSharedPreferences("omron_connect_last_sync", Context.MODE_PRIVATE).getAll();
	}

	public String toJson(Map<String, ?> map) {
		// Builds a JSON object from the map entries; a map {a=1} gives {"a":1}.
		return new org.json.JSONObject(map).toString();
	}


	// ----- My page: profile and notification settings -----

	public String getUserNickname(int user_id) {
		// An option lookup that returns null until a value is stored under "nickname".
		return getOption(user_id, "nickname");
	}

	public String getUserDisplayName(int user_id) {
		return getOption(user_id, "display_name");
	}

	public String getUserNameFamily(int user_id) {
		return getNameFamily(user_id);
	}

	public String getUserNameGiven(int user_id) {
		return getNameGiven(user_id);
	}

	public Float getUserHeight(int user_id) {
		// Height is read as text and parsed: a stored 170 gives "170" and then 170.0, and a stored
		// 170.5 gives 170.5. NULL or no row gives null.
		String height = getAccountText(user_id, "height");
		return height == null ? null : Float.valueOf(height);
	}

	public Float getUserWeight(int user_id) {
		String weight = getAccountText(user_id, "weight");
		return weight == null ? null : Float.valueOf(weight);
	}

	/** The birthday as stored ("yyyy-MM-dd"), or "" when there is none. */
	public String getUserBirthday(int user_id) {
		String birthday = getBirthday(user_id);
		return birthday == null ? "" : birthday;
	}

	/** 1 male, 2 female, 0 when unknown. */
	public int getUserGender(int user_id) {
		Integer sex = getSex(user_id);
		return sex == null ? 0 : sex;
	}

	/** Stores the profile the server answered to an edit (tb_account and the values it has no column for). */
	public void saveProfile(int user_id, Float height, Float weight, String email, String name_family,
			String name_given, String birthday, Integer sex, String phone_no, String cooperated_at) {
		// Unlike updateAccount, this overwrites email even when it is null and touches neither
		// updated nor the tokens. The update result is ignored, so a user without an account row
		// gets no tb_account change but still gets the two options.
		ContentValues values = new ContentValues();
		values.put("height", height);
		values.put("weight", weight);
		values.put("email", email);
		values.put("name_family", name_family);
		values.put("name_given", name_given);
		values.put("birthday", birthday);
		values.put("sex", sex);
		SQLiteDatabase dbw = this.getWritableDatabase();
		dbw.update(TABLE_ACCOUNT, values, "user_id=?", new String[]{String.valueOf(user_id)});
		putOption(user_id, "phone_no", phone_no);
		putOption(user_id, "cooperated_at", cooperated_at);
	}

	/** Point news is on unless the user turned it off. */
	public boolean isPointNotificationEnabled(int user_id) {
		// True when there is no settings row or the query fails. With a row, only the value 1
		// counts as enabled.
		boolean enabled = true;
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor c = null;
		try {
			c = dbr.query(TABLE_NOTIFICATION_SETTING, new String[]{"point_notification"}, "user_id=?",
					new String[]{String.valueOf(user_id)}, null, null, null);
			if (c.moveToFirst()) {
				enabled = c.getInt(0) == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {c.close();}
		}
		return enabled;
	}

	public boolean isWeeklyNotificationEnabled(int user_id) {
		// An absent option reads as disabled, the reverse of point news, which defaults to on.
		return "1".equals(getOption(user_id, "weekly_notification"));
	}

	public void setWeeklyNotificationEnabled(int user_id, boolean enabled) {
		putOption(user_id, "weekly_notification", enabled ? "1" : "0");
	}

	/** The user's token as a further query parameter of a settings page ("&access_token=..."). */
	public String getAuthQuery(int user_id) throws DatabaseAccessTokenNullException {
		// Builds the same "&access_token=" shape as getAccessTokenForList, but from the raw token,
		// and throws the same exception when there is no account.
		return "&access_token=" + getAccessTokenString(user_id);
	}

	/** Same as {@link #getAuthQuery}. */
	public String getQueryString(int user_id) throws DatabaseAccessTokenNullException {
		return getAuthQuery(user_id);
	}

	/** Whether the user agreed to data sharing (the agreements screen). */
	public boolean isAgreed(int user_id) {
		// Reads the "agreed" option, which is separate from the "accept_agreement" option written
		// by saveAccount.
		return "1".equals(getOption(user_id, "agreed"));
	}

	public void setAgreed(int user_id, boolean agreed) {
		putOption(user_id, "agreed", agreed ? "1" : "0");
	}

	/** Keeps the id of the user who was logged in, in the settings that outlive the account row. */
	public void saveUserId(int user_id) {
		// Stored under user id 0 rather than the user's own id, so deleteUser for that user does
		// not remove it.
		putOption(0, "last_user_id", String.valueOf(user_id));
	}
}
