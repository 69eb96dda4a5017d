/*
 * Reads the food image entries of one day's record from a JSON object and writes each to tb_food
 * through DatabaseHelper, choosing update or insert per entry by asking isExistByDay first. When
 * the caller passes the message "receive_data", the outcome is also announced on
 * LocalBroadcastManager under the action "receive_data": a success carries the record date, and a
 * parse failure that leaves no date sends the marker from sendCancelMessage. getJsonObject builds
 * one entry with the keys updateFood reads.
 */
package jp.welvovan.karte.otherdb;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.welvovan.karte.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFood {
    /**
     * DBの画像情報を更新する
     * @param context
     * @param dh
     * @param userId
     * @param jsonObj
     * @param message
     * @return String
     */
    public static String updateFood(Context context, DatabaseHelper dh, int userId, JSONObject jsonObj, String message) {
        JSONObject objRecordData = null;
        String date = null;
        try {
            objRecordData = jsonObj.getJSONObject("record_data");
            // The date is read before any entry, so once it is set, a later JSON error still
            // returns it and no cancel broadcast is sent; a missing record_data or record_date
            // throws into the catch and leaves date null.
            date = jsonObj.getString("record_date");
            if (objRecordData!=null) {
                if (objRecordData.isNull("food_images")) {
                    // Returning here skips both the success broadcast and the cancel check below,
                    // so a day without food_images yields null and no broadcast at all.
                    return null;
                } else {
                    JSONArray jAry = objRecordData.getJSONArray("food_images");
                    for (int i = 0; i < jAry.length(); i++) {
                        JSONObject objFood = jAry.getJSONObject(i);
                        String foodClass = objFood.getString("food_image_class");
                        Integer foodIndex = objFood.getInt("food_image_index");
                        // Each optional field stays Java null when its key is absent or holds JSON
                        // null, since isNull is true in both cases.
                        String image = null;
                        if (objFood.isNull("food_image")) {
                        } else {
                            image = objFood.getString("food_image");
                        }
                        String imageth = null;
                        if (objFood.isNull("food_image_thumbnail")) {
                        } else {
                            imageth = objFood.getString("food_image_thumbnail");
                        }
                        String imageco = null;
                        if (objFood.isNull("food_image_comment")) {
                        } else {
                            imageco = objFood.getString("food_image_comment");
                        }
                        if (dh.isExistByDay(userId, "tb_food", date)) {
                            dh.updateFoodByType(userId, date, foodClass, foodIndex, null, image, imageco);
                        } else {
                            dh.insertFoodByType(userId, date, foodClass, foodIndex, null, image, imageco);
                        }
                    }

                    // message must not be null, because equals is called on it here and again
                    // after the catch.
                    if (message.equals("receive_data")) {
                        Intent intent = new Intent("receive_data");
                        intent.putExtra("record_date", date);
                        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
                        mgr.sendBroadcast(intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // True only when a JSON error happened before the date was read, since the early return
        // above already covers a null food_images.
        if (date==null && message.equals("receive_data")) {
            sendCancelMessage(context);
        }
        return date;
    }

    /**
     * jsonObjectのrecordDataを取得する. DBのまま
     * @param foodImageClass
     * @param foodImageIndex
     * @param foodImage
     * @param foodImageThumbnail
     * @param foodImageComment
     * @return JSONObject
     */
    public static JSONObject getJsonObject(String foodImageClass, Integer foodImageIndex, String foodImage, String foodImageThumbnail, String foodImageComment) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("food_image_class", foodImageClass);
            jObj.put("food_image_index", foodImageIndex);
            // Android's JSONObject.put drops the key when given a Java null, so JSONObject.NULL is
            // written to keep each optional key present as JSON null, which updateFood's isNull
            // checks read back as null.
            if (foodImage==null) {
                jObj.put("food_image", JSONObject.NULL);
            } else {
                jObj.put("food_image", foodImage);
            }
            if (foodImageThumbnail==null) {
                jObj.put("food_image_thumbnail", JSONObject.NULL);
            } else {
                jObj.put("food_image_thumbnail", foodImageThumbnail);
            }
            if (foodImageComment==null) {
                jObj.put("food_image_comment", JSONObject.NULL);
            } else {
                jObj.put("food_image_comment", foodImageComment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    /**
     * データを取得しない旨をブロードキャストで通知する
     * @param context
     */
    public static void sendCancelMessage(Context context) {
        // Uses the same action as the success broadcast in updateFood; receivers can tell the two
        // apart only by the record_date extra, which here holds the marker receive_none_of_data
        // instead of a date.
        Intent intent = new Intent("receive_data");
        intent.putExtra("record_date", "receive_none_of_data");
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        mgr.sendBroadcast(intent);
    }
}
