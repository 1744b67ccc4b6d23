/*
 * Application.onCreate runs before any activity of the process is created, and SIPProvider.init
 * receives the Application itself as its long-lived context.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Application;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Loads the settings before any screen starts, so each screen finds them whichever comes first.
 */
public class DialerApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        SIPProvider.init(this);
    }
}
