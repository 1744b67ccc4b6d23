package com.elvalio.itelmobiledialer.stubs;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host stand-in: replaces Robolectric's TabActivity shadow with none, so the real TabActivity runs. */
@Implements(TabActivity.class)
public class HostTabActivityShadow extends org.robolectric.shadows.ShadowActivityGroup
{
}
