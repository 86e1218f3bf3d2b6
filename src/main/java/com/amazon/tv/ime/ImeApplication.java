package com.amazon.tv.ime;

import android.app.Application;

import com.amazon.tv.config.DeviceInfo;

/**
 * The program's start: sets up what the keyboard service reads before any service is created.
 */
public class ImeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DeviceInfo.sInstance = new DeviceInfo(this);
    }
}
