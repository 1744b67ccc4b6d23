/*
 * Shows one contact: its name, a favourite star, a list of phone numbers, and a header photo
 * cropped to 160dp that uncrops as the user drags down. The contact comes from the intent extras
 * "name", "_id" and "lookup". An options panel, hidden at start, has call, SMS and IM buttons that
 * post a local broadcast for the dialer and then close the activity. Touches reach a
 * GestureDetector through onTouchEvent; its onScroll callback shrinks the crop, and lifting the
 * finger restores it. A local receiver is registered in onCreate and removed in onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DialerSession;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {

    private ImageButton favouriteButton = null;
    private ImageView contactImage;
    private Handler uiHandler;
    private String displayName = null;
    private String lookupKey = null;
    /**
     * Read from the "_id" extra; getLongExtra gives -1 when the extra is absent.
     */
    Long contactId = null;
    String phoneNumber = "";
    LinearLayout optionsLayout = null;

    private LinearLayout detailsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;

    private Bitmap originalBitmap = null;
    private Bitmap croppedBitmap = null;

    private GestureDetector gestureDetector;
    /**
     * Height of the photo after it is scaled to the screen width.
     */
    private float scaledHeight;
    /**
     * Number of pixel rows cropped from both the top and the bottom of originalBitmap.
     */
    private int imageOffset;
    private float screenWidth;
    private float screenHeight;
    /**
     * Set by onScroll and cleared on the next ACTION_UP, which then restores the default crop.
     */
    private boolean scrolled = false;
    ListView phoneNumberList;

    /**
     * Multiplies dp by densityDpi / 160 and never returns less than 1. For example, 5dp at 480 dpi
     * gives 15 px, while 0.5dp at 160 dpi gives 0.5 and is raised to 1.
     */
    private static float dpToPixels(float dp, Context context) {
        float pixels = (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));

        return (pixels < 1) ? 1 : pixels;
    }

    /**
     * Any exception from the lookup is logged and leaves the star off. The id is passed as text,
     * so a missing id becomes "-1".
     */
    final void updateFavouriteStar() {
        boolean isFavourite = false;
        try {
            isFavourite = ContactLookup.isFavourite(this, contactId + "");
        } catch (Exception ex) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + ex.getMessage() + ")");
        }
        if (isFavourite) {
            favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }
    }

    /**
     * The action name is the extra key and the number is its value, for example key "startcall".
     * LocalBroadcastManager delivers only inside this app's process.
     */
    private void sendDialerIntent(final String action, final String data) {
        Intent dialerGuiIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        dialerGuiIntent.putExtra(action, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(dialerGuiIntent);
    }

    /**
     * The first back press closes the options panel and makes the number list clickable again; the
     * next one leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
            phoneNumberList.setClickable(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View view) {
        // Removes every non-digit, so "(12) 345-67" becomes "1234567"; the field keeps the
        // stripped value.
        phoneNumber = phoneNumber.replaceAll("\\D", "");
        switch (view.getId()) {

            case R.id.call_button:
                sendDialerIntent("startcall", phoneNumber);
                finish();
                Log.d("Call", phoneNumber);
                break;

            case R.id.sms_button:
                sendDialerIntent("startsms", phoneNumber);
                finish();
                Log.d("Call", phoneNumber);
                break;

            case R.id.ims_button:
                sendDialerIntent("startims", phoneNumber);
                finish();
                Log.d("Call", phoneNumber);
                break;

        }

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.phonebook_show_details);
        uiHandler = new Handler(getMainLooper());
        displayName = getIntent().getStringExtra("name");
        contactId = getIntent().getLongExtra("_id", -1);
        lookupKey = getIntent().getStringExtra("lookup");

        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        optionsLayout.setVisibility(View.GONE);
        detailsLayout = (LinearLayout) findViewById(R.id.show_details);

        // dialpadReceiver is a field initializer, so it already exists when onCreate runs;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        favouriteButton = (ImageButton) findViewById(R.id.fav);
        favouriteButton.setOnClickListener(new ShowDetailsFavouriteListener(this));

        updateFavouriteStar();
        ArrayList list = ContactLookup.getPhoneNumbers(this, "" + contactId);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize needs API 13; older devices fall back to the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = (float) size.x;
            screenHeight = (float) size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        gestureDetector = new GestureDetector(this, this);

        contactImage = (ImageView) findViewById(R.id.contact_image);

        contactImage.setMinimumHeight((int) dpToPixels(160f, this));

        // With no photo URI, or when the stream cannot be opened or decoded, originalBitmap ends
        // up as the bundled placeholder.
        Uri photoUri = ContactLookup.getPhotoUri(this, contactId);
        if (photoUri == null) {
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
        } else {
            BufferedInputStream photoInputStream = null;

            try {
                photoInputStream = new BufferedInputStream(this.getContentResolver().openInputStream(photoUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            originalBitmap = BitmapFactory.decodeStream(photoInputStream);
            if (photoInputStream != null) {
                try {
                    photoInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (originalBitmap == null) {
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
            }
        }

        // Only photos narrower than the screen are scaled up. For example, a 540x540 photo on a
        // 1080 px wide screen gets scale 2 and scaledHeight 1080. A wider photo keeps scale 1, so
        // its height is unchanged while its width is still set to the screen width.
        float scale = 1f;
        if (originalBitmap.getWidth() < screenWidth) {
            scale = screenWidth / originalBitmap.getWidth();
        }
        scaledHeight = originalBitmap.getHeight() * scale;
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) screenWidth, (int) scaledHeight, false);
        // Crop equally from top and bottom so the visible part fits the 160dp header
        imageOffset = (int) ((scaledHeight - dpToPixels(160, this)) / 2);
        // A photo shorter than the 160dp header gives a negative offset, which is clamped to 0 so
        // nothing is cropped.
        if (imageOffset <= 0) {
            imageOffset = 0;
        }
        // Continuing the example at 480 dpi: 160dp is 480 px, so imageOffset is (1080 - 480) / 2 =
        // 300. The crop keeps rows 300 to 779, giving a bitmap 480 px tall.
        croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, imageOffset, originalBitmap.getWidth(), originalBitmap.getHeight() - imageOffset * 2);
        contactImage.setImageBitmap(croppedBitmap);


        TextView displayNameText = (TextView) findViewById(R.id.display_name);
        phoneNumberList = (ListView) findViewById(R.id.phoneno);


        displayNameText.setText(displayName);

        phoneNumberList.setAdapter(new ShowDetailsNumberAdapter(this, this, list));
    }


    private BroadcastReceiver dialpadReceiver = new ShowDetailsReceiver(this);

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with DialerSession.userLeaving in onUserLeaveHint, which Android calls when the
        // user moves away by choice, such as pressing Home.
        DialerSession.activityResumed();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        scrolled = true;

        // Each scroll event with the finger moving down (negative distanceY) uncrops 5dp at top
        // and bottom, as long as at least 5dp of offset remains. At 480 dpi max is 15 px, so an
        // offset of 300 becomes 285 and the shown height grows from 480 to 510 px. Scrolling up
        // changes nothing.
        int max = (int) dpToPixels(5, this);

        if ((distanceY < 0) && imageOffset >= max) {
            imageOffset -= max;
            // Each step builds a new Bitmap from originalBitmap and leaves croppedBitmap
            // untouched, so the default crop can be put back.
            contactImage.setImageBitmap(Bitmap.createBitmap(originalBitmap, 0,
                    imageOffset, originalBitmap.getWidth(), originalBitmap.getHeight() - imageOffset * 2));
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only sees touches that no child view consumed. After a drag,
        // lifting the finger recomputes the default offset and shows the saved croppedBitmap
        // again. The event is still passed to the detector afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d("Debug", "on Up");
            if (scrolled) {
                scrolled = false;
                imageOffset = (int) ((scaledHeight - dpToPixels(160, this)) / 2);
                contactImage.setImageBitmap(croppedBitmap);
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        DialerSession.userLeaving();
    }

}
