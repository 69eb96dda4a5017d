package jp.welvovan.karte.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.welvovan.karte.ui.fragment.BaseRecordFragment;

public class FragmentDayAdapter extends FragmentStatePagerAdapter {

    /**
     * The int product 86,400,000 fits in an int before it widens to long.
     */
    private static long MILLI_SECONDS_PER_DAY = 24 * 60 * 60 * 1000;

    private long mBeginDate;
    private long mEndDate;
    private int mNumberOfDays;
    private SparseArray<BaseRecordFragment> mFragments;

    /**
     * 2つの日付間に経過した日数を計算して返します。
     * @param startDateMillis 起点となる日付を1970年1月1日からの経過時間を表す、ミリ秒で指定されたもの
     * @param endDateMillis 終点となる日付を1970年1月1日からの経過時間を表す、ミリ秒で指定されたもの
     * @return 2つの日付間に経過した日数(終点が起点より前の場合は-1)
     */
    private static int getNumberOfDays(final long startDateMillis, final long endDateMillis) {
        if (endDateMillis < startDateMillis) {
            return -1;
        }

        // The division truncates to whole days; e.g. 36 hours apart gives 1.
        return (int) ((endDateMillis - startDateMillis)
                / FragmentDayAdapter.MILLI_SECONDS_PER_DAY);
    }

    /**
     * @param fm Fragmentマネージャークラス
     * @param beginDate 開始日付文字列(yyyy-MM-dd)
     * @param endDate 終了日付文字列(yyyy-MM-dd)
     */
    public FragmentDayAdapter(FragmentManager fm, final String beginDate, final String endDate) {
        super(fm);
        mFragments = new SparseArray<BaseRecordFragment>();
        // 日付文字列をDateに変換
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        // This pattern replaces the locale's default, so both strings must be in yyyy-MM-dd form.
        sdf.applyPattern("yyyy-MM-dd");
        // On a parse failure mNumberOfDays stays 0, so the pager shows no pages.
        try {
            mBeginDate = sdf.parse(beginDate).getTime();
            mEndDate = sdf.parse(endDate).getTime();
            mNumberOfDays = FragmentDayAdapter.getNumberOfDays(mBeginDate, mEndDate) + 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The count includes both the begin and end dates, so a begin date equal to the end date gives 1 page.
        return mNumberOfDays;
    }

    /**
     * Each created fragment is recorded by position so getFragment can find it until destroyItem
     * drops it.
     */
    @Override
    public Fragment getItem(int position) {
        // 日付文字列を取得
        String date = String.format("%tF", getDateAtPosition(position));
        // 日付タイトル情報 現状は空
        String dateTitle = "";
        // 日付からFragmentを要求
        BaseRecordFragment f = BaseRecordFragment.newInstance(date, dateTitle);
        // リストにpositionと合わせて保持する
        mFragments.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the base class destroys the fragment, so getFragment returns
        // null for pages no longer held.
        Fragment f = mFragments.get(position);
        if (f != null) {
            mFragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    /**
     * 日付文字列に該当するposition番目を取得します。
     *
     * @param dateString 日付 文字列(yyyy-mm-dd)
     * @return 開始日付文字列=0 のpositionを0始まりで返します。(開始日付文字列より前の場合は-1を返す)<br />
     *          終了日付文字列を超える場合 は -2を返します。<br />
     *          日付不正などPositionに変換できない場合は -3 を返します。<br />
     */
    public int getItemPositionOnDate(final String dateString) {
        // 指定日付
        Date date = null;

        // 日付文字列をDateに変換
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        sdf.applyPattern("yyyy-MM-dd");
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // 日付不正・変換不能は -3 を返す
            return -3;
        }

        return getItemPositionOnDate(date);
    }

    /**
     * 日付に該当するposition番目を取得します。
     *
     * @param target 日付
     * @return 開始日付=0 のpositionを0始まりで返します。(開始日付より前の場合は-1を返す)<br />
     *          終了日付を超える場合 は -2を返します。<br />
     */
    public int getItemPositionOnDate(final Date target) {
        long targetTime = target.getTime();

        // 指定日付が終了日付を超える場合
        if (mEndDate < targetTime) {
            // Only dates after the end are checked here. A date before the start gets -1 from
            // getNumberOfDays.
            return -2;
        }
        // 開始日付から見て何日目か
        return FragmentDayAdapter.getNumberOfDays(mBeginDate, targetTime);
    }

    /**
     * 本日に該当するposition番目を取得します。
     * @return 開始日付=0 のpositionを0始まりで返します。(開始日付より前の場合は-1を返す)<br />
     *          終了日付を超える場合 は -2を返します。<br />
     */
    public int getTodayItemPosition() {
        return getItemPositionOnDate(new Date());
    }

    /**
     * 該当position番目の日付を取得します。
     *
     * @param position 開始日付=0 のpositionを0始まりで指定します。
     * @return 指定positionに該当する日付を返します。
     */
    public Date getDateAtPosition(final int position) {
        // The multiply is done in long. For example, position 3 is the start date plus 259,200,000
        // ms.
        return new Date(mBeginDate + (FragmentDayAdapter.MILLI_SECONDS_PER_DAY * position));
    }

    /**
     * 該当position番目で生成したFragmentを取得します。<br />
     * 生成していない場合はnullを返します。
     *
     * @param position 開始日付=0 のpositionを0始まりで指定します。
     * @return 該当position番目で生成したFragmentを返します。<br />
     *          生成していない場合はnullを返します。
     */
    public BaseRecordFragment getFragment(final int position) {
        return mFragments.get(position);
    }

    /**
     * 該当日付で生成したFragmentを取得します。<br />
     * 生成していない場合はnullを返します。
     *
     * @param dateString 日付 文字列(yyyy-mm-dd)
     * @return 該当日付で生成したFragmentを返します。<br />
     *          生成していない場合はnullを返します。
     */
    public BaseRecordFragment getFragment(final String dateString) {
        BaseRecordFragment f = null;

        // 日付文字列をDateに変換
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        sdf.applyPattern("yyyy-MM-dd");
        try {
            // Out-of-range dates give -1 or -2, which are never keys, so the lookup returns null.
            final int pos = getItemPositionOnDate(sdf.parse(dateString));
            f = getFragment(pos);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return f;
    }
}
