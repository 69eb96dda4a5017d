/*
 * Serializable holder for two SDK settings: a version string and a flag for whether log output is
 * printed. It has plain getters and setters, plus a toString for debugging.
 */
package com.calrovia.ble.bean.constant;

import java.io.Serializable;

public class SdkPermission implements Serializable {
    /**
     * A fixed serial version keeps previously serialized instances readable while the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;
    /**
     * SDK版本号
     */
    private String sdkVersion;
    /**
     * 是否打开LOG输出
     */
    private boolean enablePrintln;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public boolean isEnablePrintln() {
        return enablePrintln;
    }

    public void setEnablePrintln(boolean enablePrintln) {
        this.enablePrintln = enablePrintln;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        return "SdkPermission [enablePrintln=" + enablePrintln + ", sdkVersion=" + sdkVersion + "";
    }
}
