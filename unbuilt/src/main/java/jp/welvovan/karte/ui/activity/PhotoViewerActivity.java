/*
 * A photo viewer that decodes the file named by the "photo" extra on a background thread. If that
 * yields no bitmap, it loads the "url" extra with Glide instead. The worker thread stores its
 * results in bitmap_ and imageUrl_, then sends message 1 for a decoded bitmap or 0 for a URL to
 * mHandler, which fills the ImageView on the main thread. The close button finishes the activity.
 */
package jp.welvovan.karte.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import jp.welvovan.karte.R;

/**
 * 写真表示アクティビティ
 */
public class PhotoViewerActivity extends Activity {


    /*=============================================================================
        Static
     =============================================================================*/
    public static final String TAG = PhotoViewerActivity.class.getSimpleName();


    /*=============================================================================
        Variables
     =============================================================================*/
    protected Handler mHandler = null;
    /**
     * Both fields are written by the worker thread before it sends the message that makes the
     * handler read them.
     */
    protected String imageUrl_ = null;
    protected Bitmap bitmap_ = null;


    /*=============================================================================
        LifeCycle
     =============================================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoviewer);

        final ImageView photoView = findViewById(R.id.photo);
        // Built in onCreate, so handleMessage runs on the main thread, where the ImageView may be
        // changed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    Glide.with(PhotoViewerActivity.this).load(imageUrl_).into(photoView);
                }
                if(msg.what == 1) {
                    photoView.setImageBitmap(bitmap_);
                }
            }
        };

        // new File throws a NullPointerException on a null path, so the "photo" extra has to be
        // present even when only a URL is shown.
        final File path = new File(getIntent().getStringExtra("photo"));

        // スレッドの動的生成とスタート
        Thread mThread = new Thread(new Runnable() {
            public void run() {

                // If the file is missing, bitmap_ stays null and the URL is tried instead.
                if(path.exists()){

                    try {
                        path.length();
                        // decodeFile returns null for a file it cannot decode, which also leads to
                        // the URL fallback.
                        bitmap_ = BitmapFactory.decodeFile(path.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * QRコード読み込みの場合、urlはない。
                 * 医療画像DLの場合、bitmap_はない。
                 */
                imageUrl_ = getIntent().getStringExtra("url");

                // A decoded bitmap takes priority over the URL. When neither is available, no
                // message is sent and the view stays empty.
                if (bitmap_ != null) {
                    mHandler.sendEmptyMessage(1);
                } else if (imageUrl_ != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
        mThread.start();


        // The close button only finishes the activity; the worker thread is not stopped.
        Button buttonClose = findViewById(R.id.button1);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
