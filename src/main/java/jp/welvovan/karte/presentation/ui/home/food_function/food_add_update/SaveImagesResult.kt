/*
 * Saves one pending food image and picks the path by the filename prefix in the triple's second
 * element. Names starting "Tmp_Food_Image_" go to ImageFileUtils.saveFoodImage as JPEG. Names
 * starting "Tmp_Food_No_Image_" get the bundled no_photo drawable written under that name. Any
 * other name writes nothing and still yields true.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.utils.ImageFileUtils
import java.io.BufferedOutputStream

suspend fun FoodAddUpdateViewModel.saveImagesResult(path: Triple<Long, String, String>): Resource<Boolean> = processCall {
    if (path.second.startsWith("Tmp_Food_Image_")) {
        // This branch's result comes from saveFoodImage rather than a fixed true.
        ImageFileUtils.saveFoodImage(context, path.first, path.second, path.third, Bitmap.CompressFormat.JPEG)
    } else {
        if (path.second.startsWith("Tmp_Food_No_Image_")) {
            // 画像なしの場合は代替画像を保存する
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.no_photo)
            // Writes JPEG at quality 100 to an app-private file, replacing any existing one.
            BufferedOutputStream(context.openFileOutput(path.second, Context.MODE_PRIVATE)).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            // Recycled only after use has closed the stream.
            bitmap.recycle()
        }
        true
    }
}
