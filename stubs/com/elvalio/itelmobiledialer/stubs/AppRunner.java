package com.elvalio.itelmobiledialer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start for a person: starts the stand-in servers on the ports of
 * res/values/settings.xml, gives the contacts stand-in two contacts, launches RootActivity as
 * Android's launcher would, has the softswitch send Alice's presence, and writes a PNG of each tab under target/ with its visible texts.
 * Run: mvn -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner
{
    @Test
    public void run() throws Exception
    {
        Softswitch softswitch = new Softswitch();
        softswitch.start(5060);
        MoneyServer moneyServer = new MoneyServer(9090);
        ProfilePictureServer pictureServer = new ProfilePictureServer();
        pictureServer.start(8080);
        ContactsProviderStub contacts = ContactsProviderStub.register();
        contacts.addContact("Alice Example", true, null, "+1 555 0100");
        contacts.addContact("Bob Example", false, null, "555 0101");
        try
        {
            // Robolectric builds RootActivity from an Intent that names only its class and runs
            // its lifecycle up to resumed on this thread, whereas the launcher's Intent would also
            // carry ACTION_MAIN and CATEGORY_LAUNCHER.
            RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
            for (int wait = 0; wait < 100 && !SIPProvider.registered; wait++)
            {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            softswitch.sendPresence("1000", "+1 555 0100", "available", "at work");
            TabHost tabHost = root.getTabHost();
            for (int tab = 0; tab < tabHost.getTabWidget().getTabCount(); tab++)
            {
                tabHost.setCurrentTab(tab);
                for (int wait = 0; wait < 20; wait++)
                {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                View decor = root.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 480, 800);
                Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                File file = new File("target", "tab" + tab + "-" + tabHost.getCurrentTabTag() + ".png");
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                StringBuilder texts = new StringBuilder();
                collectTexts(decor, texts);
                System.out.println(file + ":" + texts);
            }
        }
        finally
        {
            softswitch.stop();
            moneyServer.close();
            pictureServer.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
