package com.draratro.nfc.wscale;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

import java.util.Calendar;

/**
 * <code>NfcDynamicTagDetector</code> クラスのサブクラスです。<br />
 * WScaleWtB100Dz のみを検知し、セットされた読み出しタイプに応じて、
 * 体重データ読み出し、または最新体重データ読み出しを実行します。
 */
public class WScaleWtB100DzDetector extends NfcDynamicTagDetector {
	private static final String TAG = "WScaleWtB100DzDetector";

	/** NfcTagに格納の体重データを読み出さないことを表す定数です。*/
	public static final int READ_NONE = 0;
	/** NfcTagから体重データを読み出すことを表す定数です。 */
	public static final int READ_DATA = 1;
	/** NfcTagから最新の体重データを読み出すことを表す定数です。 */
	public static final int READ_NEWEST_DATA = 2;

	/**
	 * Only READ_DATA and READ_NEWEST_DATA start a read in detect(). Any other value, READ_NONE
	 * included, only reports the tag.
	 */
	private int mReadType = READ_DATA;
	/**
	 * A height or age of -1 means no profile was given, and detect() then uses the calls without
	 * profile values. Only the profile constructors set them, already checked to 90..220 and
	 * 10..99.
	 */
	private int mHeight = -1;
	private int mAge = -1;
	private boolean mIsMale = true;
	private int mSequenceNum = 0;
	private int mWeight = 0;
	/**
	 * A non-null mDate marks a detector built with sequence number, weight and date. detect() then
	 * passes those three to the read.
	 */
	private Calendar mDate = null;

	/**
	 * Hidden so that every detector is built with a read type.
	 */
	private WScaleWtB100DzDetector() {
	}
	/**
	 * 指定された読み出しタイプで<code>WScaleWtB100DzDetector</code>インスタンスを生成します。
	 * @param readType 体重データ取得タイプ
	 */
	public WScaleWtB100DzDetector(final int readType) {
		// readType is not checked. Values other than READ_DATA and READ_NEWEST_DATA read nothing
		// in detect().
		mReadType = readType;

		this.mHeight = -1;
		this.mAge = -1;
		this.mIsMale = true;
		this.mSequenceNum = 0;
		this.mWeight = 0;
		this.mDate = null;
	}
	/**
	 * 計測者の身長・年齢・性別を指定して<code>WScaleWtB100DzDetector</code>インスタンスを生成します。
	 * <p>
	 * 各設定範囲については、以下の通りです。 <br />
	 * <ul>
	 * <li>身長：90～220cm
	 * <li>年齢：10～99才
	 * </ul>
	 * </p>
	 * @param readType 体重データ取得タイプ
	 * @param height 身長値
	 * @param age 年齢値
	 * @param sex true:男性/false:女性
	 * @throws IllegalArgumentException 以下の場合
	 *             <ul>
	 *             <li>身長が設定範囲外 (90～220cm)の場合
	 *             <li>年齢が設定範囲外 (10～99才)の場合
	 *             </ul>
	 */
	public WScaleWtB100DzDetector(final int readType,
			final int height, final int age, final boolean sex) throws IllegalArgumentException {
		if (height < 90 || height > 220
				|| age < 10 || age > 99) {
			throw new IllegalArgumentException();
		}
		this.mReadType = readType;

		this.mHeight = height;
		this.mAge = age;
		this.mIsMale = sex;
		this.mSequenceNum = 0;
		this.mWeight = 0;
		this.mDate = null;
	}
	/**
	 * 通し番号・体重・測定日を指定して<code>WScaleWtB100DzDetector</code>インスタンスを生成します。
	 * 読み出しタイプは<code>READ_DATA</code>となります。
	 * <p>
	 * 各設定範囲については、以下の通りです。 <br />
	 * <ul>
	 * <li>通し番号：1～65535
	 * <li>体重   ：0～65535
	 * </ul>
	 * </p>
	 *
	 * @param sequenceNum 通し番号
	 * @param weight 体重値
	 * @param date 測定日
	 * @throws IllegalArgumentException
	 *         <ul>
	 *         <li>通し番号が設定範囲外 (1～65535)の場合
	 *         <li>体重が設定範囲外 (0～65535)の場合
	 *         <li>測定日がnullの場合
	 *        </ul>
	 */
	public WScaleWtB100DzDetector(
			final int sequenceNum, final int weight, final Calendar date)
					throws IllegalArgumentException {
		// Both limits end at 65535, the largest unsigned 16-bit value. Sequence 0 is rejected, but
		// weight 0 is allowed.
		if (sequenceNum < 1 || sequenceNum > 65535
				|| weight < 0 || weight > 65535
				|| date == null) {
			throw new IllegalArgumentException();
		}
		mReadType = READ_DATA;

		this.mSequenceNum = sequenceNum;
		this.mWeight = weight;
		// The caller's Calendar is held as given, so later changes to it show up when a tag is
		// read.
		this.mDate = date;

		this.mHeight = -1;
		this.mAge = -1;
		this.mIsMale = true;
	}
	/**
	 * 通し番号・体重・測定日と計測者の身長・年齢・性別を指定して
	 * <code>WScaleWtB100DzDetector</code>インスタンスを生成します。
	 * 読み出しタイプは<code>READ_DATA</code>となります。
	 * <p>
	 * 各設定範囲については、以下の通りです。 <br />
	 * <ul>
	 * <li>通し番号：1～65535
	 * <li>体重   ：0～65535
	 * <li>身長：90～220cm
	 * <li>年齢：10～99才
	 * </ul>
	 * </p>
	 *
	 * @param sequenceNum 通し番号
	 * @param weight 体重値
	 * @param date 測定日
	 * @param height 身長値
	 * @param age 年齢値
	 * @param sex true:男性/false:女性
	 * @throws IllegalArgumentException
	 *         <ul>
	 *         <li>通し番号が設定範囲外 (1～65535)の場合
	 *         <li>体重が設定範囲外 (0～65535)の場合
	 *         <li>測定日がnullの場合
	 *         <li>身長が設定範囲外 (90～220cm)の場合
	 *         <li>年齢が設定範囲外 (10～99才)の場合
	 *         </ul>
	 */
	public WScaleWtB100DzDetector(
			final int sequenceNum, final int weight, final Calendar date,
			final int height, final int age, final boolean sex) throws IllegalArgumentException {
		if (sequenceNum < 1 || sequenceNum > 65535
				|| weight < 0 || weight > 65535
				|| date == null || height < 90 || height > 220
				|| age < 10 || age > 99) {
			throw new IllegalArgumentException();
		}
		mReadType = READ_DATA;

		this.mSequenceNum = sequenceNum;
		this.mWeight = weight;
		this.mDate = date;
		this.mHeight = height;
		this.mAge = age;
		this.mIsMale = sex;
	}
	/**
	 * NfcTagの種類
	 * @return the tag class
	 */
	@Override
	protected Class getTagClass() {
		return WScaleWtB100Dz.class;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected NfcTag detect(final NfcTag tag) {
		NfcTag nfcTag = null;
		NfcDynamicTag dynTag = null;
		WScaleWtB100Dz wtB100Dz = null;
		NfcLog.d(TAG, "detect");

		// The base class decides whether this is a dynamic tag at all. A null result means no tag
		// and is returned as is.
		dynTag = (NfcDynamicTag) super.detect(tag);

		if (dynTag != null) {
			// Only tags whose IDm matches WScaleWtB100Dz.IDM_MATCH are wrapped. Other dynamic tags
			// are returned unchanged.
			if (this.matchIdm(dynTag, WScaleWtB100Dz.IDM_MATCH) == true) {
				nfcTag = new WScaleWtB100Dz(dynTag);
				wtB100Dz = (WScaleWtB100Dz) nfcTag;
				// Listeners are told of the tag before any read, so they hear of it even when the
				// read later fails.
				this.callTagDetected(nfcTag);

				if (mReadType == READ_DATA || mReadType == READ_NEWEST_DATA) {
					try {
						if (READ_NEWEST_DATA == mReadType) {
							// Profile values are present only after the profile constructors.
							// Without them, zeros and fixed flags are sent instead.
							if (mHeight >= 0 && mAge >= 0) {
								wtB100Dz.readScaleData(0,
										0, null, this.mHeight,
										this.mAge, this.mIsMale, false, false, false, null);
							} else {
								wtB100Dz.readScaleData(0,
										0, null, 0,
										0, true, true, false, false, null);
							}
						} else {
							// 測定日が指定されている場合は通し番号・体重・測定日を渡して読み出す
							if (this.mDate != null) {
								if (this.mHeight >= 0 && this.mAge >= 0) {
									wtB100Dz.readScaleData(this.mSequenceNum,
											this.mWeight, this.mDate, this.mHeight,
											this.mAge, this.mIsMale, false, false, false, null);
								} else {
									wtB100Dz.readScaleData(this.mSequenceNum,
											this.mWeight, this.mDate, 0,
													0, true, true, false, false, null);
								}
							} else {
								if (this.mHeight >= 0 && this.mAge >= 0) {
									wtB100Dz.readScaleData(this.mHeight,
											this.mAge,
											this.mIsMale, null);
								} else {
									wtB100Dz.readScaleData(null);
								}
							}
						}
					} catch (NfcTagException e) {
						// Read failures are only logged, and the wrapped tag is still returned to
						// the caller.
						NfcLog.d(TAG, "Error:" + e);
					}
				}

			} else {
				nfcTag = dynTag;
			}
		}
		return nfcTag;
	}
}
