/*
 * Writes action plans received from the server into the local tb_action table and builds the JSON
 * for one plan to post back. updateAction stores each plan of a day and then the day's comment. It
 * returns the record date it stored, or null when no plans were present.
 */
package jp.welvovan.karte.otherdb;

import jp.welvovan.karte.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAction {

	/**
	 * サーバから取得したJSON形式の行動計画のデータからデータベースに登録する
	 * @param mDb
	 * @param mUserId
	 * @param jsonObj
	 * @return
	 */
	public static String updateAction(DatabaseHelper mDb, int mUserId, JSONObject jsonObj) {
		String date = null;

		try {
			JSONObject objRecordData = jsonObj.getJSONObject("record_data");
			// record_date is read only when action_plans is present; otherwise the method returns
			// null.
			if(objRecordData != null && !objRecordData.isNull("action_plans")) {
				JSONArray jAry = objRecordData.getJSONArray("action_plans");
				date = jsonObj.getString("record_date");
				String createdAt = jsonObj.getString("created_at");
				String updatedAt = jsonObj.getString("updated_at");
				String comment = null;
				if(!objRecordData.isNull("action_plan_comment")) {
					comment = objRecordData.getString("action_plan_comment");
				}
				for(int i=0; i<jAry.length(); i++) {
					JSONObject objBlood = jAry.getJSONObject(i);
					Integer actionClass = null;
					if(!objBlood.isNull("action_plan_class")) {
						// The class arrives as a string and is converted with Integer.valueOf. A
						// non-numeric value throws NumberFormatException, which is not caught
						// here.
						actionClass = Integer.valueOf(objBlood.getString("action_plan_class"));
					}
					String plan = null;
					if(!objBlood.isNull("action_plan")) {
						plan = objBlood.getString("action_plan");
					}
					Integer status = null;
					if(!objBlood.isNull("action_plan_status")) {
						status = objBlood.getInt("action_plan_status");
					}

					// Checked per plan, so the first plan of a day inserts the row and later plans
					// update it.
					if (mDb.isExistByDay(mUserId, "tb_action", date)) {
						mDb.updateActionByType(mUserId, date, actionClass, plan, status);
					} else {
						mDb.insertActionByType(mUserId, date, actionClass, plan, status);
					}
				}
				//コメントはupdateのみ
				mDb.updateActionComment(mUserId, date, comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * サーバーにポストするための行動計画データのJSONObjectの作成
	 * @param actionPlanClass
	 * @param plan
	 * @param status
	 * @return
	 */
	public static JSONObject getJsonObject(String actionPlanClass, String plan, Integer status){
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("action_plan_class", actionPlanClass);
			// Null plan and status are put as JSONObject.NULL so their keys are still sent; a
			// plain null put would drop the key.
			if(plan == null) {
				jObj.put("action_plan", JSONObject.NULL);
			} else {
				jObj.put("action_plan", plan);
			}
			if(status == null) {
				jObj.put("action_plan_status", JSONObject.NULL);
			} else {
				jObj.put("action_plan_status", status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
}
