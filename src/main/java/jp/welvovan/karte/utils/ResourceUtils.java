/*
 * Loads drawables across API levels and tells whether an image still shows the aa_photo
 * placeholder.
 */
package jp.welvovan.karte.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.ImageView;

import jp.welvovan.karte.R;

public class ResourceUtils {

    @Nullable
    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        if (context == null) {
            return null;
        }
        // Context.getDrawable exists only from Lollipop, so older versions fall back to
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }


    /**
     * Check whether or not PhotoImageView has already set other image than default one.
     *
     * @param context
     * @param imageView
     * @return
     */
    public static boolean hasSetImage(@NonNull Context context, @NonNull ImageView imageView) {
        Drawable defaultImage = ResourceUtils.getDrawable(context, R.drawable.aa_photo);
        Drawable currentImage = imageView.getDrawable();
        // Compares ConstantState references, which drawables loaded from the same resource share.
        // A missing placeholder or an empty image view also counts as set, so only the placeholder
        // itself yields false.
        return defaultImage == null || currentImage == null
                || currentImage.getConstantState() != defaultImage.getConstantState();
    }

    public static boolean isDefaultBitmap(@NonNull Context context, Bitmap bitmap) {
        // Decodes the placeholder on every call. sameAs needs equal size, config and pixels, so a
        // scaled copy or a null bitmap returns false.
        Bitmap bmDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.aa_photo);
        return bmDefault.sameAs(bitmap);
    }

}
