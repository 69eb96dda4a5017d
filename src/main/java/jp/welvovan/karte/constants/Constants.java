package jp.welvovan.karte.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Constants {

    public static final Integer UNSET_VALUE = -1;
    /**
     * Same -1 as UNSET_VALUE, so an unset value and a default value cannot be told apart.
     */
    public static final Integer DEFAULT_VALUE = Constants.UNSET_VALUE;

    /** tb_clinic cavi flag of a clinic that takes CAVI readings (DatabaseHelper.isCavi). */
    public static final Integer CLINIC_CAVI_TRUE = 1;

    /**
     * SOURCE retention drops the annotation at compile time, so reflection never sees it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccountType {
    }
}
