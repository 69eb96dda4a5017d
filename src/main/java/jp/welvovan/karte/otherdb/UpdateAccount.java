/*
 * Stores account data received from the server into the local tb_account table and builds the
 * account JSON sent back to it. updateAccount parses the response, hands the fields to updateDb,
 * and returns the user id it read. updateDb only updates an existing row. getJsonObject produces
 * the outgoing shape, with a nested user object.
 */
package jp.welvovan.karte.otherdb;

import android.util.Log;

import jp.welvovan.karte.db.DatabaseAccessTokenNullException;
import jp.welvovan.karte.db.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAccount {

    private static final String TAG = UpdateAccount.class.getSimpleName();

    /**
     * サーバから取得したJSON形式の身長・体重のデータからデータベースに登録する
     * @param dh
     * @param jsonObj
     * @return
     * @throws DatabaseAccessTokenNullException
     */
    public static int updateAccount(DatabaseHelper dh, JSONObject jsonObj) throws DatabaseAccessTokenNullException {

        // Stays 0 when id is missing or null, and that 0 is then also the id used for the database
        // lookup.
        Integer id = 0;
        try {
            Log.d(TAG, jsonObj.toString());

            if (!jsonObj.isNull("id")) {
                id = jsonObj.getInt("id");
            }
            Float height = null;
            if (!jsonObj.isNull("height")) {
                // Height and weight are read as strings and parsed. A non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                height = Float.parseFloat(jsonObj.getString("height"));
            }
            Float weight = null;
            if (!jsonObj.isNull("weight")) {
                weight = Float.parseFloat(jsonObj.getString("weight"));
            }
            String recordedAt = jsonObj.getString("recorded_at");

            // Any missing user field throws JSONException, which skips the database write. The id
            // already read is still returned.
            JSONObject jsonUser = jsonObj.getJSONObject("user");
            String email = jsonUser.getString("email");
            String nameFamily = jsonUser.getString("name_family");
            String nameGiven = jsonUser.getString("name_given");
            String birthday = jsonUser.getString("birthday");
            Integer sex = jsonUser.getInt("sex");
            String createdAt = jsonUser.getString("created_at");
            String updatedAt = jsonUser.getString("updated_at");

            updateDb(dh, id, height, weight, nameFamily, nameGiven, sex, birthday, email);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * A user id with no tb_account row throws DatabaseAccessTokenNullException. This propagates
     * out of updateAccount, which catches only JSONException.
     */
    public static void updateDb(DatabaseHelper dh, int userId, Float height, Float weight, String nameFamily, String nameGiven, Integer sex, String birthday, String email) throws DatabaseAccessTokenNullException {
        if (dh.isExistByUserId(userId, "tb_account")) {
            dh.updateAccount(userId, height, weight, null, null, null, email, nameFamily, nameGiven, birthday, sex);
        } else {
            throw new DatabaseAccessTokenNullException("Illigal call.  UserId not founc");
        }
    }

    /**
     * サーバーにポストするための身長・体重データのJSONObjectの作成
     * @param height
     * @param weight
     * @param nameFamily
     * @param nameGiven
     * @param sex
     * @param birthday
     * @return
     */
    public static JSONObject getJsonObject(Float height, Float weight, String nameFamily, String nameGiven, Integer sex, String birthday){
        JSONObject jObj = new JSONObject();
        try {
            JSONObject jObjUser = new JSONObject();

            // org.json's put removes the key for a null value, so a null height, weight or sex is
            // left out of the output rather than sent as JSON null.
            jObj.put("height", height);
            jObj.put("weight", weight);
            jObjUser.put("name_family", nameFamily);
            jObjUser.put("name_given", nameGiven);
            jObjUser.put("sex", sex);
            jObjUser.put("birthday", birthday);

            jObj.put("user", jObjUser);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }
}
