package com.elvalio.itelmobiledialer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in: Android's LocalActivityManager, which embeds a tab's activity. Each child is
 * built by Robolectric with the tab activity as its parent and kept by its id.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManagerShadow
{
    @RealObject
    private LocalActivityManager realManager;
    private final Map<String, Activity> children = new HashMap<>();
    private Activity current;

    @Implementation
    protected Window startActivity(String id, Intent intent)
    {
        // A child already kept under this id is reused whatever the new Intent is, whereas Android
        // may finish and restart it or call onNewIntent, depending on component, launch mode and
        // flags.
        current = children.get(id);
        if (current == null)
        {
            Activity parent = ReflectionHelpers.getField(realManager, "mParent");
            Class<? extends Activity> type;
            try
            {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent);
            shadowOf(controller.get()).setParent(parent);
            current = controller.create().start().postCreate(null).resume().get();
            children.put(id, current);
        }
        return current.getWindow();
    }

    @Implementation
    protected Activity getActivity(String id)
    {
        return children.get(id);
    }

    @Implementation
    protected Activity getCurrentActivity()
    {
        return current;
    }
}
