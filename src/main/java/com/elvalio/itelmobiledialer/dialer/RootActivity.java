/*
 * Builds a three-tab host and gives the embedded children ways to go back, return to the dialer or
 * start a call. Every method treats tab 0 as the dialer, so the order of the addTab calls matters.
 * Calls leave as a local broadcast, which only receivers in this app registered for that action
 * hear.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;

/**
 * The launcher: a tab host whose tabs embed the dialer hub, the call log and the phone book.
 * The embedded activities hand their back presses and calls up to it.
 */
public class RootActivity extends TabActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("dialer").setIndicator("Dialer")
                .setContent(new Intent(this, ITelMobileDialerGUI.class)));
        tabHost.addTab(tabHost.newTabSpec("calllog").setIndicator("Call log")
                .setContent(new Intent(this, CallLogActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("contacts").setIndicator("Contacts")
                .setContent(new Intent(this, PhoneBookContainerActivity.class)));
        // Opens on the dialer, which the back and return methods treat as home.
        tabHost.setCurrentTab(0);
    }

    /** Back in a child with nothing of its own to close: show the dialer, or leave from it. */
    public void goBack()
    {
        if (getTabHost().getCurrentTab() == 0)
        {
            finish();
        }
        else
        {
            getTabHost().setCurrentTab(0);
        }
    }

    public void handleChildBack()
    {
        // Same result as goBack: from the call log or contacts it shows the dialer, and from the
        // dialer it finishes.
        goBack();
    }

    public void handleChildReturn()
    {
        // Unlike goBack, this never finishes, even when the dialer is already showing.
        getTabHost().setCurrentTab(0);
    }

    /** Hands the number to the dialer hub as its "startcall" command. */
    public void startCall(String number)
    {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("startcall", number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
