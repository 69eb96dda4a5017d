/*
 * Callback interface reporting a completed disconnect by namespace and online-status changes as a
 * Boolean.
 */
package jp.welvovan.karte.models;

public interface DeviceConnectService$DeviceConnectCallback{
        //切断成功
        void onSuccessDisconnect(String name_space);
        //ステータス通知
        void onStatusChange(Boolean isOnline);
    }
