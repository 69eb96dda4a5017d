/*
 * Shows and edits one day's food record made of six slots (breakfast, lunch, dinner and three
 * snacks), each holding a photo and a comment, while a ViewPager and a calendar choose the day.
 * When a page settles, the slots are cleared, the chosen date is saved in multi-process
 * preferences and ConnectionReceiver is asked for that day. A later receive_data broadcast then
 * fills the slots from SQLite through setValue. Photos come from the camera or the gallery; they
 * are scaled, shown and queued in mQueueUpload. The register button uploads the queued photos in
 * the background, keeps the returned URLs in mMapUrl, then register() checks the comments, stores
 * a JSON record for syncing and starts sending it. A FOOD_POSTED broadcast ends the flow with a
 * toast and closes the host activity.
 */
package jp.welvovan.karte.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.welvovan.karte.Application;
import jp.welvovan.karte.R;
import jp.welvovan.karte.adapter.FragmentDayAdapter;
import jp.welvovan.karte.db.DatabaseAccessTokenNullException;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.BackgroundWork;
import jp.welvovan.karte.network.Completion;
import jp.welvovan.karte.network.Tasks;
import jp.welvovan.karte.otherdb.UpdateFood;
import jp.welvovan.karte.services.ConnectionReceiver;
import jp.welvovan.karte.ui.activity.PhotoViewerActivity;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.DateFormatUtils;
import jp.welvovan.karte.utils.ImageUtils;
import jp.welvovan.karte.utils.JsonUtils;
import jp.welvovan.karte.utils.NetworkUtils;
import jp.welvovan.karte.utils.PostMultiPart;
import jp.welvovan.karte.utils.PreferenceUtils;
import jp.welvovan.karte.utils.ResourceUtils;
import jp.welvovan.karte.utils.ToastUtils;
import jp.welvovan.karte.utils.ValidationUtils;
import jp.welvovan.karte.widgets.KeyboardVisibilityEvent;
import jp.welvovan.karte.widgets.KeyboardVisibilityEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食事記録フラグメントページ
 */
public class FoodFragment extends NetworkCheckFragment implements View.OnTouchListener{

    // Berbose Log
    public static final String TAG = FoodFragment.class.getSimpleName();
    /**
     * Progress dialog shown while a day loads or a record is posted. It is built in onCreate, and
     * showLoadingDialog rebuilds it if it is null.
     */
    private ProgressDialog dialog;
    /**
     * These two fields are static, so every instance of this fragment shares the pager and adapter
     * assigned last in onViewCreated and onActivityCreated.
     */
    private static ViewPager mViewPager = null;
    private static FragmentDayAdapter mFragmentDayAdapter = null;
    // UI
    private ImageButton mBtnRegister;

    /**
     * Date label whose text is replaced whenever a page settles or a date is set directly through
     * setCurrentItemForViewPagerWithDate.
     */
    private TextView mBtnDate;
    /**
     * Slot views come in triples of delete button, photo and comment. In order, the six triples
     * belong to slots 1 to 6: breakfast, lunch and dinner, then snacks 1 to 3 for the fields with
     * suffixes 11, 12 and 13. The slot numbers are the keys of every map below.
     */
    private ImageView mBtnDelete;
    private ImageView ivImage;
    private EditText mEtComment;
    private ImageView mBtnDelete2;
    private ImageView ivImage2;
    private EditText mEtComment2;
    private ImageView mBtnDelete3;
    private ImageView ivImage3;
    private EditText mEtComment3;
    private ImageView mBtnDelete11;
    private ImageView ivImage11;
    private EditText mEtComment11;
    private ImageView mBtnDelete12;
    private ImageView ivImage12;
    private EditText mEtComment12;
    private ImageView mBtnDelete13;
    private ImageView ivImage13;
    private EditText mEtComment13;

    // 基準ページのポジション
    private int mBasePosition = -1;

    /**
     * The keyboard listener changes the bottom margin of the overall layout and the visibility of
     * the register bar. mDummyRaw is a spacer shown while a comment field is being edited, and
     * getOffset adds its height when scrolling to the last field.
     */
    private LinearLayout mLinearLayoutOverall;
    private LinearLayout mLlRegister;
    private View mDummyRaw;
    private ScrollView mScrolle;

    private DatabaseHelper mDb;
    /**
     * Day data read from SQLite, keyed by slot 1 to 6. Each inner map pairs a comment string with
     * that slot's image bytes.
     */
    private TreeMap<Integer, Map<String, byte[]>> mMap;
    /**
     * Image bytes per slot for the photos now shown, read by showPhotoDetail. It is filled from
     * SQLite, from the picker results and from checkAndSetBytes.
     */
    private Map<Integer, byte[]> mMapBytes;
    /**
     * Server image URL per slot, taken from SQLite or from upload responses. register() sends each
     * URL together with a thumbnail URL derived from it.
     */
    private Map<Integer, String> mMapUrl;
    /**
     * Photos picked since the day was shown that have not been uploaded yet, keyed by slot. When
     * this queue is not empty, the register button uploads these photos before calling register().
     */
    private Map<Integer, byte[]> mQueueUpload;
    private int mUserId;
    private String mToken;
    /**
     * Endpoint used for every photo upload, built once in onCreate from the build's domain, a
     * fixed path and the access token.
     */
    private String requestURL;

    /**
     * The request codes overlap: REQUEST_CAMERA and REQUEST_PHOTO are both 0, and REQUEST_STORAGE
     * and SELECT_FILE are both 1. Permission results test the REQUEST_ names, while
     * onActivityResult tests REQUEST_CAMERA and SELECT_FILE. A gallery pick started with
     * REQUEST_STORAGE therefore arrives as SELECT_FILE.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_PHOTO = 0;
    private static final int REQUEST_STORAGE = 1;
    private static final int SELECT_FILE = 1;

    //Beginning date
    private static final String BEGIN_DATE = "2015-01-01";

    private CompactCalendarView mCalendar;

    private TextView mMonthTItle_;

    private LinearLayout mCalendarLayout;

    private TextView mCloseCalendar;
    /**
     * Date of the page now shown. The calendar click handler measures day gaps from it, and both
     * settling pages and calendar clicks update it.
     */
    private Date mCurrentymd;
    private LinearLayout mDateLayout;

    /**
     * Content URI made by createImagePath for the camera to write the full image into.
     * onCaptureImageResult reads it back when the result carries neither a bitmap nor a data URI.
     */
    protected Uri mImageUri = null;

    /**
     * Handler used by touchListener to delay scrolling until the keyboard has had 200 ms to
     * appear.
     */
    protected Handler mHander = new Handler();
    /**
     * Set to true when an upload batch starts. Any failing callback in the batch clears it, and
     * the callback that completes last reads it.
     */
    private boolean mUploadSuccess;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SQLiteインスタンス初期化
        mDb = new DatabaseHelper(getActivity());
        // SQLiteから保存されたユーザーID
        mUserId = mDb.getUserId();
        // SQLiteから保存されたアクセストークン
        try {
            mToken = mDb.getAccessToken(mUserId);
        } catch (DatabaseAccessTokenNullException e) {
            e.printStackTrace();
            // With no stored token, the user is logged out and the host activity is asked to
            // finish. The rest of onCreate, including building requestURL, still runs afterwards.
            logout(getActivity(), mDb, mUserId, mToken);
            getActivity().finish();
        }
        // 食事の画像データのmap初期化
        mMap = new TreeMap<>();
        // 画像バイトマップ
        mMapBytes = new HashMap<>();
        // 画像URL
        mMapUrl = new HashMap<>();
        // アップロードする画像URL
        mQueueUpload = new HashMap<>();

        // Built once here, so the token read above is fixed into every upload this fragment makes.
        requestURL = BuildUtils.getDomain(getActivity()) + "/api/patient/uploads/foods" + mToken;
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.dialog_now_connect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_food, container, false);

        // Every button, photo view and delete view shares clickListener, which dispatches on the
        // view ID. The six comment fields share touchListener, which handles keyboard scrolling.
        mBtnRegister =view.findViewById(R.id.btn_register);
        // フラグメントに登録ボタンリスナーセット
        view.findViewById(R.id.btn_register).setOnClickListener(clickListener);
        // フラグメントに前日ボタンリスナーセット
        view.findViewById(R.id.btn_pre).setOnClickListener(clickListener);
        // フラグメントに翌日ボタンリスナーセット
        view.findViewById(R.id.btn_next).setOnClickListener(clickListener);
        // フラグメントに日付ボタンリスナーセット
        view.findViewById(R.id.btn_date).setOnClickListener(clickListener);
        mBtnDate = view.findViewById(R.id.btn_date);
        mBtnDelete = view.findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(clickListener);
        ivImage = view.findViewById(R.id.ivImage);
        ivImage.setOnClickListener(clickListener);
        mEtComment = view.findViewById(R.id.et_comment);
        mEtComment.setOnTouchListener(touchListener);
        mBtnDelete2 = view.findViewById(R.id.btn_delete2);
        mBtnDelete2.setOnClickListener(clickListener);
        ivImage2 = view.findViewById(R.id.ivImage2);
        ivImage2.setOnClickListener(clickListener);
        mEtComment2 = view.findViewById(R.id.et_comment2);
        mEtComment2.setOnTouchListener(touchListener);
        mBtnDelete3 = view.findViewById(R.id.btn_delete3);
        mBtnDelete3.setOnClickListener(clickListener);
        ivImage3 = view.findViewById(R.id.ivImage3);
        ivImage3.setOnClickListener(clickListener);
        mEtComment3 = view.findViewById(R.id.et_comment3);
        mEtComment3.setOnTouchListener(touchListener);

        mBtnDelete11 = view.findViewById(R.id.btn_delete11);
        mBtnDelete11.setOnClickListener(clickListener);
        ivImage11 = view.findViewById(R.id.ivImage11);
        ivImage11.setOnClickListener(clickListener);
        mEtComment11 = view.findViewById(R.id.et_comment11);
        mEtComment11.setOnTouchListener(touchListener);

        mBtnDelete12 = view.findViewById(R.id.btn_delete12);
        mBtnDelete12.setOnClickListener(clickListener);
        ivImage12 = view.findViewById(R.id.ivImage12);
        ivImage12.setOnClickListener(clickListener);
        mEtComment12 = view.findViewById(R.id.et_comment12);
        mEtComment12.setOnTouchListener(touchListener);

        mBtnDelete13 = view.findViewById(R.id.btn_delete13);
        mBtnDelete13.setOnClickListener(clickListener);
        ivImage13 = view.findViewById(R.id.ivImage13);
        ivImage13.setOnClickListener(clickListener);
        mEtComment13 = view.findViewById(R.id.et_comment13);
        mEtComment13.setOnTouchListener(touchListener);

        mLinearLayoutOverall =view.findViewById((R.id.LinearLayout_overall));
        mLlRegister= view.findViewById(R.id.LinearLayout_register);
        mDummyRaw= view.findViewById(R.id.dummy_raw);

        // Keyboard visibility swaps the register bar and the bottom margin: 250 while the keyboard
        // is closed leaves room for the bar, and 0 while it is open. setMargins takes pixels, so
        // the gap in dp differs between screen densities.
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                if (!isOpen) {
                    mLlRegister.setVisibility(View.VISIBLE);
                    params.setMargins(0, 16, 0,250);
                    mLinearLayoutOverall.setLayoutParams(params);
                    // Hiding the spacer here undoes the extra room that touchListener added when a
                    // comment field was tapped.
                    mDummyRaw.setVisibility(View.GONE);
                    Log.d(TAG, "keyboard was closed");
                }else {
                    mLlRegister.setVisibility(View.GONE);
                    params.setMargins(0, 16, 0,0);
                    mLinearLayoutOverall.setLayoutParams(params);
                    Log.d(TAG,"keyboard was opened");
                }
            }
        });

        //  ScrollView
        mScrolle= view.findViewById(R.id.scrollview);
        // Touches on the scroll view go to this fragment's onTouch, which hides the keyboard and
        // the spacer before the scroll view handles the scroll.
        mScrolle.setOnTouchListener(this);

        // Calendar UI
        mCalendarLayout = view.findViewById(R.id.calendarLayout);
        mMonthTItle_ = view.findViewById(R.id.monthTitle);

        mCloseCalendar = view.findViewById(R.id.closeCalendar);
        mCloseCalendar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCalendarLayout.setVisibility(View.GONE);
                        mCalendar.setVisibility(View.GONE);
                    }
                }
        );

        mCalendar = view.findViewById(R.id.calendar);
        // Japanese locale for the calendar's day and month labels.
        mCalendar.setLocale(Locale.JAPANESE);
        mCalendar.setListener(
                new CompactCalendarView.CompactCalendarViewListener() {

                    @Override
                    public void onDayClick(Date dateClicked) {
                        mCalendarLayout.setVisibility(View.GONE);
                        mCalendar.setVisibility(View.GONE);
                        // Dates are compared as the integers from DateFormatUtils.getIntDate, so
                        // only days after today take the else branch. Clicking the day already
                        // shown does nothing except close the calendar.
                        int select = DateFormatUtils.getIntDate(dateClicked);
                        int today = DateFormatUtils.getIntDate(new Date());
                        if (select <= today) {
                            int current = DateFormatUtils.getIntDate(mCurrentymd);
                            if (select != current) {
                                // Integer division truncates toward zero. With mCurrentymd at
                                // 15:00 and a clicked date three days later at 00:00, the gap is
                                // 2.375 days. That becomes 2, and the added 1 gives 3. A gap of
                                // -2.625 days truncates to -2 and is not adjusted.
                                long count = (dateClicked.getTime() - mCurrentymd.getTime()) / (1000 * 60 * 60 * 24);
                                if (count > 0) {
                                    count += 1;
                                }
                                // The loading dialog opens before the move. The receiver closes it
                                // when the day's data or a no-data notice arrives.
                                showLoadingDialog();
                                // Moving by a day count from the current item works because the
                                // pager has one page per day.
                                mViewPager.setCurrentItem(getItem((int) count), true);
                                mCurrentymd = dateClicked;
                            }
                        } else {
                            // 未来日が選択された場合は今日に戻す
                            mCalendar.setCurrentDate(new Date());
                            // For a future day the calendar returns to today. The pager moves
                            // forward by the whole days between the shown date and now. When today
                            // is already shown, count is 0 and the pager stays where it is.
                            long count = (new Date().getTime() - mCurrentymd.getTime()) / (1000 * 60 * 60 * 24);
                            if (count > 0) {
                                showLoadingDialog();
                                mViewPager.setCurrentItem(getItem((int) count), true);
                                mCurrentymd = dateClicked;
                            }
                        }
                    }

                    @Override
                    public void onMonthScroll(Date firstDayOfNewMonth) {
                        // Keeps the month title in step with the month the calendar has scrolled
                        // to.
                        mMonthTItle_.setText(DateFormatUtils.getMonth(firstDayOfNewMonth));
                    }
                }
        );


        // Set current date to today's date
        Date now = new Date();
        // At creation the title, the calendar and mCurrentymd all start at today, matching the
        // pager's initial page.
        mMonthTItle_.setText(DateFormatUtils.getMonth(now));
        mCalendar.setCurrentDate(now);

        mCurrentymd = now;

        // 日付レイアウト押下でカレンダーを表示
        mDateLayout = view.findViewById(R.id.date_layout);
        mDateLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the date area opens the calendar, just as the date button in
                        // clickListener does.
                        mCalendarLayout.setVisibility(View.VISIBLE);
                        mCalendar.setVisibility(View.VISIBLE);
                    }
                }
        );

        return view;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return another result code and are ignored, so the slot views stay
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // SELECT_FILE (1) catches the gallery chooser started with REQUEST_STORAGE, and
            // REQUEST_CAMERA (0) catches the capture started with REQUEST_PHOTO.
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);

            else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // The pager is looked up here so that onActivityCreated, which runs later, can give it an
        // adapter.
        mViewPager = view.findViewById(R.id.record_component);
        super.onViewCreated(view,savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        String today = DateFormatUtils.getTodayStr();
        // The adapter covers every day from BEGIN_DATE to today. getTodayItemPosition returns the
        // index of today's page.
        mFragmentDayAdapter = new FragmentDayAdapter(getChildFragmentManager(), BEGIN_DATE , today);
        mViewPager.setId(R.id.view_pager);
        mViewPager.setAdapter(mFragmentDayAdapter);
        // 当日の位置を設定
        mViewPager.setCurrentItem(mFragmentDayAdapter.getTodayItemPosition());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // nowPosition holds the page chosen while the pager is settling. status mirrors the
            // latest scroll state, so onPageSelected only records selections made during settling.
            private int nowPosition= -1;
            private int status = -1;
            @Override
            public void onPageSelected(final int position) {
                if (status == ViewPager.SCROLL_STATE_SETTLING) {
                    nowPosition = position;
                }
            }

            @Override
            public void onPageScrolled(final int position,final float positionOffset,final int positionOffsetPixels) {
                // 基準ページのポジションを設定
                if (mBasePosition < 0) {
                    // The first scroll after a reset fixes mBasePosition to the page it began on,
                    // and the date arithmetic below treats that page as today.
                    mBasePosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(final int status) {
                this.status = status;
                if (status == ViewPager.SCROLL_STATE_IDLE) {
                    // 日付・ボタンタイトルの変更
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    // The shown date is today plus the page distance from mBasePosition. For
                    // example, with a base of 500 and nowPosition 497, the label and calendar move
                    // back three days.
                    cal.add(Calendar.DATE, nowPosition - mBasePosition);
                    String dd = DateFormatUtils.getDateJap(cal.getTime());
                    String date = DateFormatUtils.getChoiceDate(cal.getTime());

                    mBtnDate.setText(dd);
                    // Set current date to today's date
                    mMonthTItle_.setText(DateFormatUtils.getMonth(cal.getTime()));
                    mCalendar.setCurrentDate(cal.getTime());
                    mCurrentymd = cal.getTime();

                    // Clearing before fetching keeps the previous day's photos, comments and
                    // queued uploads out of the new date. The saved date is what register() and
                    // the next button read later.
                    resetAllButtons();
                    PreferenceUtils.setStringMultiProcess(getActivity(), "current_record_date", date);
                    // Requests the settled day's data. The receiver fills the slots when the
                    // matching receive_data broadcast arrives.
                    checkFood(date);
                }
            }
        });
        String datetime = DateFormatUtils.getDate(new Date());

        // Runs after the listener is attached. It resets mBasePosition and selects today's page
        // again through the same path used for any given date.
        setCurrentItemForViewPagerWithDate(datetime);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view hit named after this class to the application's analytics tracker.
        Application tracker =(Application)getActivity().getApplication();
        Tracker t = tracker.getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        Map<String,Object> eventValue =new HashMap<String,Object>();
        // Also logs an AppsFlyer event named after this class, with an empty value map.
        AppsFlyerLib.getInstance().trackEvent(getActivity(), getClass().getName(),eventValue);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered in onStop, so FOOD_POSTED and receive_data
        // broadcasts are only handled while the fragment is started.
        broadCastRegisterReceiver();
    }

    private void broadCastRegisterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The two local broadcast actions the receiver below tells apart.
        intentFilter.addAction("FOOD_POSTED");
        intentFilter.addAction("receive_data");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregistering needs the activity for LocalBroadcastManager, so it is skipped once the
        // fragment is detached.
        if(getActivity()!=null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is opened.
        if (grantResults.length == 0) return;
        // Only grantResults[0] is checked. For the camera request that is CAMERA, the first of the
        // three permissions selectImage asks for.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once granted, this follows the same path as selectImage: create the MediaStore
                // target, then start the capture under REQUEST_PHOTO.
                createImagePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(intent, REQUEST_PHOTO);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("食事画像を撮影するためには、設定画面からご自身で権限を許可して頂く必要があります。")
                        .setPositiveButton("設定画面へ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("今はしない", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            // Once granted, the gallery chooser opens under REQUEST_STORAGE, whose value equals
            // SELECT_FILE in onActivityResult.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "写真を選択してください"), REQUEST_STORAGE);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("食事画像を選択するためには、設定画面からご自身で権限を許可して頂く必要があります。")
                        .setPositiveButton("設定画面へ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("今はしない", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * ブロードキャストレシーバ―
     */
    private final BroadcastReceiver receiver =new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // lastToast is only set after a successful post. Once that toast exists, every later
            // broadcast is ignored, and a null context also skips handling.
            if(context !=null && lastToast== null) {
                String date=intent.getStringExtra("record_date");
                // This record_date value marks a day with no data, so only the loading dialog
                // closes. It is checked before the action.
                if("receive_none_of_data".equals(date)) {
                        dismissLoadingDialog();
                } else if (intent.getAction().equalsIgnoreCase("receive_data")) {
                    dismissLoadingDialog();
                    // Fills the slots from SQLite for the date carried by the broadcast.
                    setValue(date);
                } else if (intent.getAction().equalsIgnoreCase("FOOD_POSTED")) {
                    // After a successful post, a success toast is shown and the host activity is
                    // finished.
                    if(getActivity() != null) {
                        if (dialog != null) dialog.dismiss();
                        lastToast = ToastUtils.getSuccessfullyToast(getActivity());
                        lastToast.show();
                        getActivity().finish();
                    }
                }
            }
        }
    };

    /**
     * (タッチリスナー)
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // ScrollView内のEditTextのみOnTouchを許可
            if ( view.getId() == R.id.et_comment || view.getId() == R.id.et_comment2 || view.getId() == R.id.et_comment3
                    ||view.getId() == R.id.et_comment11 || view.getId() == R.id.et_comment12 || view.getId() == R.id.et_comment13) {
                // 親ViewのonTouchイベントを無効化
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // ACTION_UPを検出した場合
                    case MotionEvent.ACTION_UP:
                        // 処理を遅らせ、先にキーボードを表示させる
                        mDummyRaw.setVisibility(View.VISIBLE);
                        mHander.postDelayed(new Runnable() {
                            @Override public void run() {
                                // タッチされたEditTextの位置に合わせて、スクロール位置を移動させる
                                getOffset(view);
                                // 親ViewのonTouchイベントを有効化
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }, 200);
                        break;
                }
                // Returning false lets the EditText handle the touch itself, for example focus and
                // cursor placement.
                return false;
            }
            return false;
        }
        // Scroll target per field: the first field goes to the top, and the four middle fields
        // scroll down by the touched field's height from the current position. The last field aims
        // at the scroll view's bottom plus the spacer height, which ScrollView clamps to its
        // largest scroll.
        protected void getOffset(View v){
            switch (v.getId()) {
                case R.id.et_comment:
                    mScrolle.smoothScrollTo(0, 0);
                    break;
                case R.id.et_comment2:
                    mScrolle.smoothScrollTo(0, mScrolle.getScrollY() + v.getHeight());
                    break;
                case R.id.et_comment3:
                    mScrolle.smoothScrollTo(0, mScrolle.getScrollY() + v.getHeight());
                    break;
                case R.id.et_comment11:
                    mScrolle.smoothScrollTo(0, mScrolle.getScrollY() + v.getHeight());
                    break;
                case R.id.et_comment12:
                    mScrolle.smoothScrollTo(0, mScrolle.getScrollY() + v.getHeight());
                    break;
                case R.id.et_comment13:
                    mScrolle.smoothScrollTo(0, mScrolle.getBottom() + mDummyRaw.getHeight());
                    break;
            }
        }
    };

    /**
     * Success toast from the last FOOD_POSTED. While it is not null, the receiver ignores every
     * broadcast.
     */
    Toast lastToast = null;

    /**
     * (クリックリスナー)
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // storeDay is the date saved when a page last settled; only the next button reads it.
            Activity activity = getActivity();

            // 選択されている記録日取得
            String storeDay = PreferenceUtils.getStringMultiProcess(activity, "current_record_date");

            switch (v.getId()) {
                case R.id.btn_register:

                    // Without a network, posting is refused with a toast before anything is
                    // uploaded or validated.
                    if (!NetworkUtils.isNetworkConnect(getActivity())) {
                        ToastUtils.networkErrorToast(getActivity());
                    } else {
                        // With nothing queued, posting starts at once. register() only stores a
                        // sync row and starts sending, so the button is enabled again as soon as
                        // it returns.
                        if (mQueueUpload.size() == 0) {
                            dialog.show();
                            mBtnRegister.setEnabled(false);
                            register();
                            mBtnRegister.setEnabled(true);
                        } else {
                            // Indexes handed to the listeners are 1-based submission counts. With
                            // three queued slots they are 1, 2 and 3, and the callback that
                            // completes last decides.
                            final int size = mQueueUpload.entrySet().size();
                            // doneCount is a one-element array so the anonymous callbacks can all
                            // increment one shared counter. size is fixed before any upload
                            // starts.
                            final int[] doneCount = {0};
                            int count_ = 0;
                            // Reset for each batch, so a failure from an earlier attempt does not
                            // carry over.
                            mUploadSuccess = true;
                            for (final Map.Entry<Integer, byte[]> entry : mQueueUpload.entrySet()) {

                                count_++;

                                // Each queued slot is uploaded separately with its slot key. Each
                                // successful response stores its URL under that slot in mMapUrl
                                // before register() reads the URLs.
                                doUploadPhoto(getActivity(), requestURL, entry.getValue(), entry.getKey(), new UploadPhotoListener(count_) {
                                    @Override
                                    public void uploadDone(String url, int index, boolean result) {
                                        doneCount[0]++;
                                        if (result) {
                                            // Only the callback that completes last decides whether
                                            // to register or report failure. mUploadSuccess
                                            // carries any failure reported by callbacks before it.
                                            if (doneCount[0] >= size) {
                                                // By this point every upload in the batch has
                                                // reported, and mMapUrl holds the new URLs that
                                                // register() puts into the JSON.
                                                if (mUploadSuccess) {
                                                    register();
                                                } else {
                                                    Log.d(TAG, "failed" + mQueueUpload.size() + ":" + postedNum);
                                                    ToastUtils.postFailedToast(getActivity());
                                                    dialog.dismiss();
                                                }
                                                mBtnRegister.setEnabled(true);
                                            }
                                        } else {
                                            mUploadSuccess = false;
                                            if (doneCount[0] >= size) {
                                                Log.d(TAG, "failed" + mQueueUpload.size() + ":" + postedNum);
                                                ToastUtils.postFailedToast(getActivity());
                                                dialog.dismiss();
                                                mBtnRegister.setEnabled(true);
                                            }
                                        }
                                    }
                                });
                            }
                            // The button is disabled and the dialog shown only after all uploads
                            // have started; the callback that completes last enables the button
                            // again.
                            mBtnRegister.setEnabled(false);
                            dialog.show();

                        }
                    }
                    break;
                case R.id.btn_pre:
                    if (!NetworkUtils.isNetworkConnect(getActivity())) {
                        ToastUtils.networkErrorToast(getActivity());
                    } else {
                        showLoadingDialog();
                        // Moves one page back, which is the previous day; the settled page then
                        // triggers the reset and the fetch.
                        mViewPager.setCurrentItem(getItem(-1), true);
                    }
                    break;

                case R.id.btn_date:
                    // カレンダーレイアウトを表示させる
                    mCalendarLayout.setVisibility(View.VISIBLE);
                    mCalendar.setVisibility(View.VISIBLE);
                    break;

                case R.id.btn_next:
                    if (!NetworkUtils.isNetworkConnect(getActivity())) {
                        ToastUtils.networkErrorToast(getActivity());
                    } else {
                        // 选中日期是否为今天
                        if (!storeDay.equals(DateFormatUtils.getToday())) {
                            showLoadingDialog();
                            mViewPager.setCurrentItem(getItem(1), true);
                        }
                    }
                    break;
                    case R.id.ivImage:
                        // When isDefaultBitmap returns false, the slot's bytes are refreshed and
                        // shown in the viewer. Otherwise the picker opens.
                        if (!ResourceUtils.isDefaultBitmap(activity, ImageUtils.getBitmapFromImageView(ivImage))) {
                            // Reading the bytes from the view first lets the viewer show a photo
                            // drawn into the view, such as one Glide loaded from a URL, even
                            // though it has no entry in mMapBytes yet.
                            checkAndSetBytes(activity, ivImage,1);
                            showPhotoDetail(1);
                        } else {
                            selectImage();
                            // The slot number is saved when the picker dialog opens. The result
                            // handlers read it back to choose the image view, the delete button
                            // and the map key.
                            PreferenceUtils.setIntMultiProcess(activity, "food_intent_position", 1);
                        }
                        break;
                    case R.id.btn_delete:
                        // Deleting restores the placeholder, which checkAndSetBytes skips, and
                        // drops the slot's bytes, URL and queued upload, so register() sends no
                        // image for this slot.
                        ivImage.setImageResource(R.drawable.aa_photo);
                        mBtnDelete.setVisibility(View.GONE);
                        mMapBytes.remove(1);
                        mMapUrl.remove(1);
                        mMapUrl.remove(1);
                        if(mQueueUpload.containsKey(1)){
                            mQueueUpload.remove(1);
                        }
                        break;
                    case R.id.ivImage2:
                        if(!ResourceUtils.isDefaultBitmap(activity,ImageUtils.getBitmapFromImageView(ivImage2))){
                            checkAndSetBytes(activity, ivImage2,2);
                            showPhotoDetail(2);
                        }else{
                            selectImage();
                            PreferenceUtils.setIntMultiProcess(activity, "food_intent_position", 2);
                        }
                        break;
                    case R.id.btn_delete2:
                        ivImage2.setImageResource(R.drawable.aa_photo);
                        mBtnDelete2.setVisibility(View.GONE);
                        mMapBytes.remove(2);
                        mMapUrl.remove(2);
                        if(mQueueUpload.containsKey(2)){
                            mQueueUpload.remove(2);
                        }
                        break;
                    case R.id.ivImage3:
                if(!ResourceUtils.isDefaultBitmap(activity,ImageUtils.getBitmapFromImageView(ivImage3))){
                    checkAndSetBytes(activity, ivImage3, 3);
                    showPhotoDetail(3);
                }else{
                    selectImage();
                    PreferenceUtils.setIntMultiProcess(activity, "food_intent_position",3);
                }
                break;
            case R.id.btn_delete3:
                ivImage3.setImageResource(R.drawable.aa_photo);
                mBtnDelete3.setVisibility(View.GONE);
                mMapBytes.remove(3);
                mMapUrl.remove(3);
                if(mQueueUpload.containsKey(3)){
                    mQueueUpload.remove(3);
                }
                break;
            // Slots 4 to 6 pair ivImage11, ivImage12 and ivImage13 with slot numbers 4, 5 and 6,
            // matching getResources and register().
            case R.id.ivImage11:
                if(!ResourceUtils.isDefaultBitmap(activity,ImageUtils.getBitmapFromImageView(ivImage11))){
                    checkAndSetBytes(activity, ivImage11, 4);
                    showPhotoDetail(4);
                }else{
                    selectImage();
                    PreferenceUtils.setIntMultiProcess(activity, "food_intent_position", 4);
                }
                break;
            case R.id.btn_delete11:
                ivImage11.setImageResource(R.drawable.aa_photo);
                mBtnDelete11.setVisibility(View.GONE);
                mMapBytes.remove(4);
                mMapUrl.remove(4);
                if(mQueueUpload.containsKey(4)){
                    mQueueUpload.remove(4);
                }
                break;
            case R.id.ivImage12:
                if(!ResourceUtils.isDefaultBitmap(activity,ImageUtils.getBitmapFromImageView(ivImage12))){
                    checkAndSetBytes(activity, ivImage12, 5);
                    showPhotoDetail(5);
                }else{
                    selectImage();
                    PreferenceUtils.setIntMultiProcess(activity, "food_intent_position", 5);
                }
                break;
            case R.id.btn_delete12:
                ivImage12.setImageResource(R.drawable.aa_photo);
                mBtnDelete12.setVisibility(View.GONE);
                mMapBytes.remove(5);
                mMapUrl.remove(5);
                if(mQueueUpload.containsKey(5)){
                    mQueueUpload.remove(5);
                }
                break;
            case R.id.ivImage13:
                if(!ResourceUtils.isDefaultBitmap(activity,ImageUtils.getBitmapFromImageView(ivImage13))){
                    checkAndSetBytes(activity, ivImage13, 6);
                    showPhotoDetail(6);
                }else{
                    selectImage();
                    PreferenceUtils.setIntMultiProcess(activity, "food_intent_position", 6);
                }
                break;
            case R.id.btn_delete13:
                ivImage13.setImageResource(R.drawable.aa_photo);
                mBtnDelete13.setVisibility(View.GONE);
                mMapBytes.remove(6);
                mMapUrl.remove(6);
                if(mQueueUpload.containsKey(6)){
                    mQueueUpload.remove(6);
                }
                break;
        }
    }
    };

    /**
     * Counts successful photo uploads; the shown code only writes it to failure logs.
     */
    int postedNum=0 ;
    /**
     * 外部APIに送信
     */
    private void register(){
        // Runs only while attached. The comments are read first, then each slot's bytes are
        // refreshed from its image view, then the day saved by the last settled page becomes the
        // record date.
        if (getActivity() != null) {
            String comment = mEtComment.getText().toString();
            String comment2 = mEtComment2.getText().toString();
            String comment3 = mEtComment3.getText().toString();
            String comment11 = mEtComment11.getText().toString();
            String comment12 = mEtComment12.getText().toString();
            String comment13 = mEtComment13.getText().toString();

            checkAndSetBytes(getActivity(), ivImage, 1);
            checkAndSetBytes(getActivity(), ivImage2, 2);
            checkAndSetBytes(getActivity(), ivImage3, 3);
            checkAndSetBytes(getActivity(), ivImage11, 4);
            checkAndSetBytes(getActivity(), ivImage12, 5);
            checkAndSetBytes(getActivity(), ivImage13, 6);

            String day = PreferenceUtils.getStringMultiProcess(getActivity(), "current_record_date");

            // 全てのEditTextの入力値チェック
            StringBuilder sb = new StringBuilder();
            // A comment is flagged only when isValidText accepts it and isValidComment rejects it.
            // Each failing slot adds its meal label and turns its text red. With breakfast and
            // snack 2 failing, the toast shows the error message resource followed by 朝 and 間食2 on
            // separate lines.
            if (ValidationUtils.isValidText(mEtComment) && !ValidationUtils.isValidComment(mEtComment)) {
                sb.append("朝").append("\n");
                mEtComment.setTextColor(Color.RED);
            }
            if (ValidationUtils.isValidText(mEtComment2) && !ValidationUtils.isValidComment(mEtComment2)) {
                sb.append("昼").append("\n");
                mEtComment2.setTextColor(Color.RED);
            }
            if (ValidationUtils.isValidText(mEtComment3) && !ValidationUtils.isValidComment(mEtComment3)) {
                sb.append("夜").append("\n");
                mEtComment3.setTextColor(Color.RED);
            }

            if (ValidationUtils.isValidText(mEtComment11) && !ValidationUtils.isValidComment(mEtComment11)) {
                sb.append("間食1").append("\n");
                mEtComment11.setTextColor(Color.RED);
            }
            if (ValidationUtils.isValidText(mEtComment12) && !ValidationUtils.isValidComment(mEtComment12)) {
                sb.append("間食2").append("\n");
                mEtComment12.setTextColor(Color.RED);
            }
            if (ValidationUtils.isValidText(mEtComment13) && !ValidationUtils.isValidComment(mEtComment13)) {
                sb.append("間食3").append("\n");
                mEtComment13.setTextColor(Color.RED);
            }

            // Any flagged comment stops the post: nothing is stored or sent, and the dialog
            // closes.
            if (sb.length() != 0) {
                sb.insert(0, getString(R.string.toast_food_error_message));
                Toast.makeText(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();
                if (dialog != null)
                    dialog.dismiss();
            } else {
                JSONArray jAry = new JSONArray();

                // Six entries in slot order: slots 1 to 3 use type strings "1" to "3" with 1, and
                // the three snacks share type "4" with 1, 2 and 3. A slot without a URL passes
                // null for both the image and the thumbnail.
                jAry.put(UpdateFood.getJsonObject("1", 1, mMapUrl.get(1), getThumbNailUrl(mMapUrl.get(1)), comment));
                jAry.put(UpdateFood.getJsonObject("2", 1, mMapUrl.get(2), getThumbNailUrl(mMapUrl.get(2)), comment2));
                jAry.put(UpdateFood.getJsonObject("3", 1, mMapUrl.get(3), getThumbNailUrl(mMapUrl.get(3)), comment3));
                jAry.put(UpdateFood.getJsonObject("4", 1, mMapUrl.get(4), getThumbNailUrl(mMapUrl.get(4)), comment11));
                jAry.put(UpdateFood.getJsonObject("4", 2, mMapUrl.get(5), getThumbNailUrl(mMapUrl.get(5)), comment12));
                jAry.put(UpdateFood.getJsonObject("4", 3, mMapUrl.get(6), getThumbNailUrl(mMapUrl.get(6)), comment13));


                // Wraps the record date and the six entries into one JSON object; the last two
                // arguments are passed as null.
                JSONObject jObj = JsonUtils.getFoodJsonObject(day, jAry, null, null);

                if (NetworkUtils.isNetworkConnect(getActivity())) {
                    // The JSON is stored as a pending tb_food row, and ConnectionReceiver is
                    // called directly with MESSAGE set to FOOD to send it. Success comes back
                    // later as a FOOD_POSTED broadcast.
                    mDb.insertSync(mUserId, "tb_food", jObj.toString());
                    Intent messageIntent = new Intent();
                    messageIntent.putExtra("MESSAGE", "FOOD");
                    ConnectionReceiver connectionReceiver = new ConnectionReceiver();
                    connectionReceiver.onReceive(getActivity(), messageIntent);
                } else {
                    ToastUtils.networkErrorToast(getActivity());
                    if (dialog != null)
                        dialog.dismiss();
                }
            }
        }
    }

    /**
     * @param number
     *           画像取得
     */
    private void showPhotoDetail(int number) {
        // Start photo view activity
        Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
        // The slot's bytes are re-encoded as JPEG at quality 80 into one shared cache file,
        // tmp.jpg, which is deleted first and overwritten on each call. A failure while writing is
        // only logged, and the path is still passed on.
        byte[] img = mMapBytes.get(number);
        // Write file
        getActivity().getCacheDir().mkdirs();
        File path = new File(getActivity().getCacheDir(), "tmp" + ".jpg");
        path.delete();
        try {
            Bitmap b = ImageUtils.getBitmapFromByte(img);
            FileOutputStream os = new FileOutputStream(path);
            b.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("photo", path.getAbsolutePath());
        // The server URL goes along too. It is null for a photo picked locally and not yet
        // uploaded.
        intent.putExtra("url", mMapUrl.get(number));

        startActivity(intent);
    }

    private String getThumbNailUrl(String url) {
        // For example, .../a.jpeg becomes .../a-tmb.jpeg, and a null URL stays null.
        return (url == null) ? null : url.replaceAll(".jpeg", "-tmb.jpeg");
    }

    private int getItem(int i) {
        // Offset from the current page: -1 for the previous day, +1 for the next, or a day count
        // from the calendar.
        return mViewPager.getCurrentItem() + i;
    }
    /**
     * mViewPagerのcurrent_itemを設定
     * 指定された日付をセットする
     * 指定された日付が無い場合、今日にセットする
     * @param dateStr yyyy-MM-dd
     */
    public void setCurrentItemForViewPagerWithDate(String dateStr) {
        // Resetting the base makes the next scroll choose a new reference page for the date
        // arithmetic.
        mBasePosition = -1;
        // mViewPagerのAdapterを初期化
        mViewPager.setAdapter(mFragmentDayAdapter);
        // previous_itemを今日の位置に設定しておく
        mViewPager.setCurrentItem(mFragmentDayAdapter.getTodayItemPosition());

        int position = mFragmentDayAdapter.getItemPositionOnDate(dateStr);
        // A position that is not greater than 0 leaves the pager on today's page, following the
        // fallback in the doc comment.
        if (position > 0) {

            BaseRecordFragment fragment = mFragmentDayAdapter.getFragment(dateStr);
            // When no fragment exists yet for that date, the pager jumps straight there and this
            // method updates the label, clears the slots and saves the date itself. An existing
            // fragment is only invalidated.
            if (fragment == null) {
                mViewPager.setCurrentItem(position);

                mBtnDate.setText(DateFormatUtils.getDayfromyyyyMMdd(dateStr));
                resetAllButtons();
                PreferenceUtils.setStringMultiProcess(getActivity(), "current_record_date", dateStr);
            } else {
                // 既存のFragmentの状態を初期化する
                fragment.invalidate();
            }
        }
    }
    /**
     * カメラ画像取得選択
     */
    private void selectImage() {
        // The chosen item is identified by comparing its text with these same literals, so
        // changing a label means changing both places.
        final CharSequence[] items = { "写真をとる", "ライブラリから選択する", "キャンセル" };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("写真をとる")) {
                    // From API 23 the camera needs a runtime grant. The request asks for camera
                    // and both storage permissions under REQUEST_CAMERA, and
                    // onRequestPermissionsResult opens the camera if the first one is granted.
                    if(Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(permissions, REQUEST_CAMERA);
                    } else {
                        // 写真の保存先を作って渡すと、全画質の画像が返る
                        createImagePath();
                        // カメラを起動
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(intent, REQUEST_PHOTO);
                    }
                } else if (items[item].equals("ライブラリから選択する")) {
                    if(Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(permissions,REQUEST_STORAGE);
                    } else {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "写真を選択してください"), REQUEST_STORAGE);
                    }
                } else if (items[item].equals("キャンセル")) {
                    // dialog here is the callback's parameter, the item list dialog, not the
                    // progress dialog field.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @SuppressWarnings("WrongThread")
    private void onCaptureImageResult(Intent data) {
        // Three sources are tried in order: a bitmap in the result extras, the result's data URI,
        // then mImageUri from createImagePath.
        Bitmap thumbnail=null;

        if(data!= null && data.getExtras() != null) {
            thumbnail = (Bitmap) data.getExtras().get("data");
        }

        // thumbnailがnullの場合、画像保存先からのリトライを試みる
        if (thumbnail == null) {
            Uri imagePath;
            if(data!= null && data.getData() != null){
                // Data が　NULLでない場合、getDataからパスを取得
                imagePath = Uri.parse(data.getData().toString());
            }else{
                // Data が　NULLの場合、プロパティに保存しておいた画像保存先のパスを取得
                imagePath = mImageUri;
            }

            if(imagePath != null) {
                try {
                    InputStream is = getContext().getContentResolver().openInputStream(imagePath);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, so the sample size can be chosen
                    // before the pixels are decoded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    int inSampleSize = 1;
                    // When the larger side is over 2048, the smaller side divided by a quarter of
                    // itself gives the sample size. A 4000x3000 photo gives round(3000/750) = 4
                    // and decodes at 1000x750.
                    if (width > 2048 || height > 2048) {
                        if (width > height) {
                            inSampleSize = Math.round((float) height / (float) (height / 4));
                        } else {
                            inSampleSize = Math.round((float) width / (float) (width / 4));
                        }
                    }
                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    is = getContext().getContentResolver().openInputStream(imagePath);
                    thumbnail = BitmapFactory.decodeStream(is, null, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (thumbnail != null) {
            // Encoded as PNG, which is lossless, so the quality value of 100 has no effect. The
            // bytes are then decoded again into bm.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            InputStream stream = null;
            Bitmap bm = null;
            // Close Stream
            try {
                stream = new ByteArrayInputStream(bytes.toByteArray());
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                int scale = 1;
                while (o.outWidth / scale / 2 >= 200 && o.outHeight / scale / 2 >= 200) {
                    scale *= 2;
                }
                o.inSampleSize = scale;
                o.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeStream(stream, null, o);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            // Slot chosen when the picker dialog was opened.
            int type = PreferenceUtils.getIntMultiProcess(getActivity(), "food_intent_position");

            Map<ImageView, ImageView> mapResource = getResources(type);
            if (mapResource != null) {
                for (Map.Entry<ImageView, ImageView> entry : mapResource.entrySet()) {
                    // CENTER shows the bitmap at its own size, without scaling it to the view.
                    entry.getKey().setScaleType(ImageView.ScaleType.CENTER);
                    entry.getKey().setImageBitmap(bm);
                    entry.getValue().setVisibility(View.VISIBLE);
                    mMapBytes.put(type, ImageUtils.getByteFromBitmap(bm));
                }
            }
            // Queued under the slot, so the next register press uploads it before posting.
            mQueueUpload.put(type, ImageUtils.getByteFromBitmap(bm));
        }
        else {
            // When no source gave a bitmap, a failure toast is shown and nothing is shown or
            // queued.
            ToastUtils.postFailedToast(getActivity());
        }
    }

    /**
     * ライブラリから画像取得
     */
    private void onSelectFromGalleryResult(Intent data) {
        // The picked URI is turned into a file path through the DATA column so the file can be
        // decoded with a sample size.
        Uri selectedImageUri = data.getData();
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = getActivity().managedQuery(selectedImageUri, projection, null, null, null);

        int column_index =cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        String selectedImagePath =cursor.getString(column_index);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath,o);
        int scale = 1;
        // Doubles the scale while both halved sides stay at least 200. For a 1600x1200 image,
        // scale goes 1 to 2 (800x600) to 4 (400x300), then stops because 200x150 fails; the result
        // decodes at 400x300.
        while(o.outWidth/scale/2>=200&&o.outHeight/scale/2>=200){
            scale*=2;
        }
        o.inSampleSize=scale;
        o.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, o);
        // If the path decode fails, the content stream is decoded instead, at full size with no
        // sampling.
        if (bm == null) {
            InputStream stream = null;

            try {
                stream = getActivity().getContentResolver().openInputStream(selectedImageUri);
                bm = BitmapFactory.decodeStream(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        int type=PreferenceUtils.getIntMultiProcess(getActivity(),"food_intent_position");
        Map<ImageView,ImageView> mapResource =getResources(type);
        if(mapResource!= null) {
            for (Map.Entry<ImageView, ImageView> entry : mapResource.entrySet()) {
                entry.getKey().setImageBitmap(bm);
                entry.getValue().setVisibility(View.VISIBLE);
                mMapBytes.put(type, ImageUtils.getByteFromBitmap(bm));
            }
        }
        // Queued under the slot, just as for a camera capture.
        mQueueUpload.put(type,ImageUtils.getByteFromBitmap(bm));
    }

    /**
     * 全ボタンタイトルのリセット
     */
    private void resetAllButtons(){
        // This clears the comments, images, delete buttons, stored maps and pending uploads before
        // another day is shown.
        mQueueUpload.clear();
        mEtComment.setText(null);
        mEtComment2.setText(null);
        mEtComment3.setText(null);
        mEtComment11.setText(null);
        mEtComment12.setText(null);
        mEtComment13.setText(null);
        mMapBytes.clear();

        // The placeholder matters later: checkAndSetBytes compares each view with it and skips
        // slots that still show it.
        ivImage.setImageResource(R.drawable.aa_photo);
        ivImage2.setImageResource(R.drawable.aa_photo);
        ivImage3.setImageResource(R.drawable.aa_photo);
        ivImage11.setImageResource(R.drawable.aa_photo);
        ivImage12.setImageResource(R.drawable.aa_photo);
        ivImage13.setImageResource(R.drawable.aa_photo);

        mBtnDelete.setVisibility(View.GONE);
        mBtnDelete2.setVisibility(View.GONE);
        mBtnDelete3.setVisibility(View.GONE);
        mBtnDelete11.setVisibility(View.GONE);
        mBtnDelete12.setVisibility(View.GONE);
        mBtnDelete13.setVisibility(View.GONE);

        mMap.clear();
        mMapUrl.clear();
        mMapBytes.clear();
    }

    /*
     * SQLiteから値をセット
     */
    private void setValue(String day) {

        // Runs only while attached and online; otherwise the slots stay as resetAllButtons left
        // them.
        if (getActivity() != null) {
            if (NetworkUtils.isNetworkConnect(getActivity())) {
                // Replaces mMap with the stored data for the given day and this user.
                mMap = mDb.selectFood(mUserId, day);

                // 朝
                if (mMap.get(1) != null) {
                    // For each comment-to-bytes entry: non-empty bytes show the photo, store it
                    // and show delete; null bytes hide delete; an empty array changes neither. A
                    // non-null key becomes the comment, so when there are several entries the one
                    // iterated last wins. Slots 2 to 6 repeat this pattern with their own views.
                    for (Map.Entry<String, byte[]> entry : mMap.get(1).entrySet()) {
                        if (entry.getValue() != null) {
                            byte[] bytes = entry.getValue();
                            if (bytes.length != 0) {
                                ivImage.setImageBitmap(ImageUtils.getBitmapFromByte(bytes));
                                mMapBytes.put(1, bytes);
                                mBtnDelete.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBtnDelete.setVisibility(View.GONE);
                        }

                        if (entry.getKey() != null) {
                            String s_comment = entry.getKey();
                            mEtComment.setText(s_comment);
                        }
                    }
                }
                // 昼
                if (mMap.get(2) != null) {

                    for (Map.Entry<String, byte[]> entry : mMap.get(2).entrySet()) {

                        if (entry.getValue() != null) {
                            byte[] bytes = entry.getValue();
                            if (bytes.length != 0) {
                                ivImage2.setImageBitmap(ImageUtils.getBitmapFromByte(bytes));
                                mMapBytes.put(2, bytes);
                                mBtnDelete2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBtnDelete2.setVisibility(View.GONE);
                        }

                        if (entry.getKey() != null) {
                            String s_comment = entry.getKey();
                            mEtComment2.setText(s_comment);
                        }
                    }
                }
                // 夜
                if (mMap.get(3) != null) {

                    for (Map.Entry<String, byte[]> entry : mMap.get(3).entrySet()) {

                        if (entry.getValue() != null) {
                            byte[] bytes = entry.getValue();
                            if (bytes.length != 0) {
                                ivImage3.setImageBitmap(ImageUtils.getBitmapFromByte(bytes));
                                mMapBytes.put(3, bytes);
                                mBtnDelete3.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBtnDelete3.setVisibility(View.GONE);
                        }

                        if (entry.getKey() != null) {
                            String s_comment = entry.getKey();
                            mEtComment3.setText(s_comment);
                        }
                    }
                }

                // 間食1
                if (mMap.get(4) != null) {

                    for (Map.Entry<String, byte[]> entry : mMap.get(4).entrySet()) {

                        if (entry.getValue() != null) {
                            byte[] bytes = entry.getValue();
                            if (bytes.length != 0) {
                                ivImage11.setImageBitmap(ImageUtils.getBitmapFromByte(bytes));
                                mMapBytes.put(4, bytes);
                                mBtnDelete11.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBtnDelete11.setVisibility(View.GONE);
                        }

                        if (entry.getKey() != null) {
                            String s_comment = entry.getKey();
                            mEtComment11.setText(s_comment);
                        }
                    }
                }

                // 間食2
                if (mMap.get(5) != null) {

                    for (Map.Entry<String, byte[]> entry : mMap.get(5).entrySet()) {

                        if (entry.getValue() != null) {
                            byte[] bytes = entry.getValue();
                            if (bytes.length != 0) {
                                ivImage12.setImageBitmap(ImageUtils.getBitmapFromByte(bytes));
                                mMapBytes.put(5, bytes);
                                mBtnDelete12.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBtnDelete12.setVisibility(View.GONE);
                        }

                        if (entry.getKey() != null) {
                            String s_comment = entry.getKey();
                            mEtComment12.setText(s_comment);
                        }
                    }
                }

                // 間食3
                if (mMap.get(6) != null) {

                    for (Map.Entry<String, byte[]> entry : mMap.get(6).entrySet()) {

                        if (entry.getValue() != null) {
                            byte[] bytes = entry.getValue();
                            if (bytes.length != 0) {
                                ivImage13.setImageBitmap(ImageUtils.getBitmapFromByte(bytes));
                                mMapBytes.put(6, bytes);
                                mBtnDelete13.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBtnDelete13.setVisibility(View.GONE);
                        }

                        if (entry.getKey() != null) {
                            String s_comment = entry.getKey();
                            mEtComment13.setText(s_comment);
                        }
                    }
                }
                // The stored URLs replace mMapUrl. Each slot with a URL loads its image through
                // Glide into the matching view and shows delete, so the downloaded image takes the
                // place of any bitmap set above once the load completes.
                mMapUrl = mDb.selectFoodUrl(mUserId, day);

                for(Map.Entry<Integer, String> entry : mMapUrl.entrySet()) {
                    switch(entry.getKey()) {
                        case 1:
                            Glide.with(getActivity())
                                    .load(entry.getValue())
                                    .asBitmap()
                                    .into(ivImage);
                            mMapUrl.put(1, entry.getValue());
                            mBtnDelete.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            Glide.with(getActivity())
                                    .load(entry.getValue())
                                    .asBitmap()
                                    .into(ivImage2);
                            mMapUrl.put(2, entry.getValue());
                            mBtnDelete2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            Glide.with(getActivity())
                                    .load(entry.getValue())
                                    .asBitmap()
                                    .into(ivImage3);
                            mMapUrl.put(3, entry.getValue());
                            mBtnDelete3.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            Glide.with(getActivity())
                                    .load(entry.getValue())
                                    .asBitmap()
                                    .into(ivImage11);
                            mMapUrl.put(4, entry.getValue());
                            mBtnDelete11.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            Glide.with(getActivity())
                                    .load(entry.getValue())
                                    .asBitmap()
                                    .into(ivImage12);
                            mMapUrl.put(5, entry.getValue());
                            mBtnDelete12.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            Glide.with(getActivity())
                                    .load(entry.getValue())
                                    .asBitmap()
                                    .into(ivImage13);
                            mMapUrl.put(6, entry.getValue());
                            mBtnDelete13.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Maps slots 1 to 6 to their image view and delete button as a one-entry map. Any other value,
     * including the 0 written after an upload, returns null.
     */
    private Map<ImageView, ImageView> getResources(int type) {
        Map<ImageView, ImageView> map =new HashMap<ImageView, ImageView>();
        switch (type) {
            case 1:
                map.put(ivImage, mBtnDelete);
                break;
            case 2:
                map.put(ivImage2, mBtnDelete2);
                break;
            case 3:
                map.put(ivImage3, mBtnDelete3);
                break;
            case 4:
                map.put(ivImage11, mBtnDelete11);
                break;
            case 5:
                map.put(ivImage12, mBtnDelete12);
                break;
            case 6:
                map.put(ivImage13, mBtnDelete13);
                break;
            default:
                map = null;
                break;
        }
        return map;
    }

    private void checkFood(String calDay) {

        // Only when online: ConnectionReceiver is called directly with the date and the food
        // message. The receive_data broadcast this fragment handles later delivers the day to
        // setValue.
        if (NetworkUtils.isNetworkConnect(getActivity())) {
            Intent messageIntent = new Intent();
            messageIntent.putExtra("RECEIVE_DATE", calDay);
            messageIntent.putExtra("RECEIVE_MESSAGE", "RECEIVE_MSG_FOOD");
            ConnectionReceiver connectionReceiver = new ConnectionReceiver();
            connectionReceiver.onReceive(getActivity(), messageIntent);
        }
    }

    private void checkAndSetBytes(Context context, ImageView iv,int number) {
        // Stores the view's bitmap as bytes under the slot only when Bitmap.sameAs finds it
        // differs from a freshly decoded placeholder. A placeholder or a missing bitmap leaves any
        // existing entry as it was.
        if (iv != null) {
            Bitmap bm = ImageUtils.getBitmapFromImageView(iv);
            Bitmap bmDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.aa_photo);
            if (bm != null) {
                if (!bm.sameAs(bmDefault)) {
                    byte[] bytes = ImageUtils.getByteFromBitmap(bm);
                    mMapBytes.put(number,bytes);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the scroll view hides the keyboard, moves focus to the scroll view and
        // hides the spacer. Returning false lets the scroll go ahead.
        InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        v.requestFocus();
        mDummyRaw.setVisibility(View.GONE);
        return false;
    }

    /**
     * Callback for one photo upload. mCount is the 1-based submission order given at construction
     * and is passed back as the index.
     */
    abstract public class UploadPhotoListener {

        private int mCount = 0;

        public UploadPhotoListener(int count) {
            mCount = count;
        }

        public abstract void uploadDone(String url, int index, boolean result);
    }

    private void doUploadPhoto(final Context context, final String url, final byte[] image, final int type,
                               final UploadPhotoListener listener) {
        // The multipart post runs in the background on AsyncTask's thread pool, so the uploads of
        // one batch can run concurrently. The Completion receives the response text or the error.
        Tasks.executeInBackground(context, new BackgroundWork<String>() {
            @Override
            public String doInBackground() throws Exception {
                return PostMultiPart.postMultipart(url, image);
            }
        }, new Completion<String>() {
            @Override
            public void onSuccess(Context context, String result) {
                // A response that contains the text 500 anywhere counts as a failure and shows a
                // failure toast.
                if (result.contains("500")) {
                    ToastUtils.postFailedToast(getActivity());
                    listener.uploadDone(null,listener.mCount,false);
                } else {
                    System.out.println("successfully uploaded a photo :" + result);
                    try {
                        // Success needs a file0 object with both url and tmb strings. A missing
                        // one throws JSONException and is reported as a failure.
                        JSONObject jObj = new JSONObject(result).getJSONObject("file0");
                        String rUrl = jObj.getString("url");
                        jObj.getString("tmb");

                        // The URL is stored under the slot that was uploaded, which is where
                        // register() looks for it.
                        mMapUrl.put(type, rUrl);
                        postedNum++;
                        // The saved slot is set to 0, which getResources maps to null, until the
                        // next picker opens.
                        PreferenceUtils.setIntMultiProcess(context, "food_intent_position",0);
                        listener.uploadDone(rUrl,listener.mCount,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.uploadDone(null,listener.mCount,false);
                    }
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                System.out.println("a post of food photo failed..... :" + e);
                // Network or background errors are only printed and reported as a failed upload,
                // so the batch counter still advances.
                listener.uploadDone(null,listener.mCount,false);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showLoadingDialog() {
        // Builds the dialog again if it was never built, then shows it.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
        }
        dialog.show();
    }

    public void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void createImagePath() {
        // A MediaStore row titled with the current time in milliseconds is inserted as a JPEG. Its
        // URI, which can be null if the insert fails, is kept for the capture intent and for the
        // result fallback.
        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.TITLE, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }
}
