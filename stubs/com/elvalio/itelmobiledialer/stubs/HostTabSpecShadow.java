package com.elvalio.itelmobiledialer.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host stand-in: replaces Robolectric's TabSpec shadow with none, so the real TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpecShadow
{
}
