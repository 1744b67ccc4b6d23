package com.elvalio.itelmobiledialer.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host stand-in: replaces Robolectric's TabHost shadow with none, so the real TabHost runs. */
@Implements(TabHost.class)
public class HostTabHostShadow extends org.robolectric.shadows.ShadowViewGroup
{
}
