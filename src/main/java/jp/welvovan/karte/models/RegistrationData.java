/*
 * A public-field holder for an unfinished registration. The boxed Integer and Float fields stay
 * null when no value was stored, while the int and boolean fields default to 0 and false.
 */
package jp.welvovan.karte.models;

/**
 * A registration that is not finished yet, as DatabaseHelper.getRegistrationData reads it: the
 * status reached (NewRegisterStatus raw value, -1 when none), the login name of a new account,
 * and the tokens and user data the server sent at login.
 */
public class RegistrationData {
    /**
     * Starts at -1, so an object that nothing has filled reports that no status was reached.
     */
    public int currentStatus = -1;
    public Integer registerType;
    /** The patient id the server gave the user. */
    public Integer userId;
    public String username;
    public String password;
    public String tokenType;
    public String accessToken;
    public Integer expiresIn;
    public String refreshToken;
    public Float height;
    public Float weight;
    public String recordedAt;
    public String cooperatedAt;
    public int welvovanUserId;
    public String email;
    public String phoneno;
    public String nameFamily;
    public String nameGiven;
    public String birthday;
    public Integer sex;
    public String createdAt;
    public String updatedAt;
    /** Set when the login came through the docomo web login, whose cookies must go. */
    public boolean isDmanWake;
    public boolean showDftUi;

    public RegistrationData() {
    }

    /** True when the web login's cookies must be removed at the end of the registration. */
    public boolean needCookieClear() {
        // Only isDmanWake decides the answer; showDftUi plays no part in it.
        return isDmanWake;
    }
}
