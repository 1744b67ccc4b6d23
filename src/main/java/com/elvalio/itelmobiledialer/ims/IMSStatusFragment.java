/*
 * Lets the user pick a presence status, edit a free-text note and change the profile picture. The
 * chosen status and note live in static fields shared by all instances. saveStatus writes both to
 * the "MobileDialer" preferences and sends a local broadcast marked "changestatus". Four
 * CheckedTextViews are kept mutually exclusive by selectStatus; tapping one selects and saves at
 * once, while tapping the note row opens an edit dialog. Picture changes go through a chooser
 * started with request code 100, and onActivityResult uploads the result through
 * ProfilePictureHelper. A receiver for the local "uploadComplete" broadcast holds the image view;
 * it is registered in onCreateView and unregistered in onDestroyView.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.UriPathResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.global_city.albatross.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class IMSStatusFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so the last chosen values outlive this fragment and are visible to other code;
     * onCreateView does not reload them from preferences, so in a fresh process they start empty.
     */
    public static String presenceNote = "";
    public static String presenceStatus = "";
    private TextView currentStateView;
    private SharedPreferences preferences;
    private ViewGroup rootView = null;
    TextView statusText;
    private ImageView profileImage;
    private String username;
    private String password;
    Uri imageUri;
    private String imagePath;
    private LinearLayout statusLayout;
    private CheckedTextView availableCheck;
    private CheckedTextView busyCheck;
    private CheckedTextView awayCheck;
    private CheckedTextView offlineCheck;
    /**
     * Remembers which check is on, so a repeat selectStatus for the same view does not toggle it
     * back off.
     */
    private CheckedTextView selectedCheck = null;
    private BroadcastReceiver uploadReceiver;

    /** Offers the camera apps and a content picker for choosing a new profile picture. */
    static void openImageChooser(IMSStatusFragment fragment) {
        try {
            // Prepares the file a camera app should write into; if creating it fails, imageUri
            // keeps its previous value and the chooser still opens.
            fragment.imageUri = Uri.fromFile(com.elvalio.itelmobiledialer.util.ImageFileUtil.createImageFile());
        } catch (IOException e) {
            Log.e("Jdoe", "Expetion creating Image File " + e);
            e.printStackTrace();
        }
        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Each camera app gets its own explicit copy of the capture intent with the output Uri
        // set, so whichever one the user picks writes into the same prepared file.
        for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra("output", fragment.imageUri);
            cameraIntents.add(intent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction("android.intent.action.GET_CONTENT");
        // The gallery GET_CONTENT intent is the chooser's main target, and the camera intents are
        // added as extra initial entries.
        Intent chooser = Intent.createChooser(galleryIntent, "Select Source");
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", cameraIntents.toArray(new Parcelable[0]));
        fragment.startActivityForResult(chooser, 100);
    }

    private static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Maps a view id to its check, presence string and drawable; the offline check maps to
     * "closed", and an unknown id returns without any change.
     */
    private void selectStatus(int viewId) {
        int resId;
        String status;
        CheckedTextView[] views = {availableCheck, busyCheck, awayCheck, offlineCheck};
        CheckedTextView target;
        switch (viewId) {
            case R.id.ims_status_available_chek:
                target = availableCheck;
                status = "available";
                resId = android.R.drawable.presence_online;
                break;
            case R.id.ims_status_busy_chek:
                target = busyCheck;
                status = "busy";
                resId = android.R.drawable.presence_busy;
                break;
            case R.id.ims_status_away_chek:
                target = awayCheck;
                status = "away";
                resId = android.R.drawable.presence_away;
                break;
            case R.id.ims_status_offline_chek:
                target = offlineCheck;
                status = "closed";
                resId = android.R.drawable.presence_offline;
                break;
            default:
                return;
        }
        presenceStatus = status;
        // Unchecks every other checked status so that at most one stays on.
        for (int i = 0; i < views.length; i++) {
            if (views[i] != target && target.getId() != views[i].getId() && views[i].isChecked()) {
                views[i].toggle();
            }
        }
        // The target is toggled only when it is not already the selected check, since toggling a
        // selected check would uncheck it.
        if (selectedCheck != target) {
            target.toggle();
            selectedCheck = target;
        }
        // The current-state label copies the chosen check's text and shows the matching presence
        // icon on its right.
        currentStateView.setText(target.getText().toString());
        currentStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    @Override // android.support.v4.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.ims_status_change_new_layout, null);
        preferences = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        // Username and password default to empty strings and are later passed to the picture
        // upload.
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
        statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
        currentStateView = (TextView) rootView.findViewById(R.id.ims_status_current_state);
        availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);
        busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);
        awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);
        offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);
        // Restores the check for the static status; an empty or unknown value leaves every check
        // off and the label as the layout set it.
        if (presenceStatus.equals("available")) {
            selectStatus(R.id.ims_status_available_chek);
        } else if (presenceStatus.equals("busy")) {
            selectStatus(R.id.ims_status_busy_chek);
        } else if (presenceStatus.equals("away")) {
            selectStatus(R.id.ims_status_away_chek);
        } else if (presenceStatus.equals("closed")) {
            selectStatus(R.id.ims_status_offline_chek);
        }
        statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);
        statusText.setText(com.elvalio.itelmobiledialer.util.SmileyParser.parse(getActivity(), preferences.getString("presence_note", "")));
        profileImage = (ImageView) rootView.findViewById(R.id.ownerImage);

        // The picture is taken from the saved profile file first, then from the contact photo Uri
        // that ContactLookup returns, and otherwise falls back to the placeholder.
        Bitmap loadPicture = ProfilePictureHelper.loadPicture(ProfilePictureHelper.getPictureFile(getActivity(), null).getAbsolutePath(), profileImage.getHeight(), profileImage.getWidth());
        if (loadPicture != null) {
            profileImage.setImageBitmap(loadPicture);
        } else {
            Uri photoUri = com.elvalio.itelmobiledialer.util.ContactLookup.getPhotoUri(getActivity());
            if (photoUri != null) {
                profileImage.setImageURI(photoUri);
            } else {
                profileImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }

        ImageView uploadButton = (ImageView) rootView.findViewById(R.id.upload_image);
        // The upload button is hidden when no picture base URL is set, though its click listener
        // is still attached.
        if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()) {
            uploadButton.setVisibility(View.GONE);
        }
        uploadButton.setOnClickListener(new UploadImageClickListener(this));
        uploadReceiver = new UploadCompleteReceiver(profileImage);
        // Pairs with the unregistration in onDestroyView, so each created view has exactly one
        // receiver registered.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));
        return rootView;
    }

    public final void saveStatus() {
        presenceNote = statusText.getText().toString();
        // commit writes synchronously, so the values are stored before the broadcast goes out.
        preferences.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus).commit();
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The extra only marks the intent as a status change; its value is an empty array.
        intent.putExtra("changestatus", new String[0]);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        statusText.setTextKeepState(com.elvalio.itelmobiledialer.util.SmileyParser.parse(getActivity(), presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }

    @Override // android.support.v4.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent, or one with neither action nor data, is treated as a camera capture,
        // since the camera wrote to the prepared Uri.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("Jdoe", "On activity result");
                boolean fromCamera;
                if (intent == null) {
                    fromCamera = true;
                } else {
                    String action = intent.getAction();
                    // With an action present, only IMAGE_CAPTURE counts as the camera; with no
                    // action, a missing data Uri means the camera. For example, a gallery pick
                    // that returns a content Uri and no action is treated as not from the camera.
                    fromCamera = action == null ? intent.getData() == null : action.equals("android.media.action.IMAGE_CAPTURE");
                }
                Uri uri = fromCamera ? imageUri : intent == null ? null : intent.getData();
                // A picture from the gallery leaves the prepared camera file unused, so it is
                // deleted.
                if (!fromCamera) {
                    deleteFile(UriPathResolver.getPath(getActivity(), imageUri));
                }
                Log.d("Jdoe", "Image uri " + uri);
                if (uri != null) {
                    // The chosen Uri must resolve to a path of an existing file; otherwise a toast
                    // is shown and nothing is uploaded.
                    imagePath = UriPathResolver.getPath(getActivity(), uri);
                    File file = imagePath == null ? null : new File(imagePath);
                    if (imagePath == null || !file.exists()) {
                        Toast.makeText(getActivity(), "Selected file path could not be resolved", Toast.LENGTH_SHORT).show();
                    } else {
                        ProfilePictureHelper profilePictureHelper = new ProfilePictureHelper(getActivity());
                        profilePictureHelper.upload(SIPProvider.getInstance().profilePictureBaseUrl.toString(), profileImage, username, password, imagePath);
                    }
                } else {
                    Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling also deletes the prepared camera file; other result codes do nothing.
                Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
                deleteFile(UriPathResolver.getPath(getActivity(), imageUri));
            }
        }
    }

    @Override // android.support.v4.app.Fragment
    public final void onDestroyView() {
        // Balances the registration in onCreateView so the receiver does not outlive this view.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.ims_status_layout:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.set_status);
                EditText editText = new EditText(getActivity());
                editText.setText(statusText.getText().toString());
                // The note is limited to 500 characters, and the cursor is placed at the end so
                // typing adds to the existing text.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                editText.setSelection(editText.getText().toString().length());
                builder.setView(editText);
                // OK and Cancel go to listeners holding this fragment; OK also receives the edit
                // text to read the new note from.
                builder.setPositiveButton(R.string.ok_button, new StatusOkListener(this, editText));
                builder.setNegativeButton(R.string.cancel, new StatusCancelListener(this));
                builder.create().show();
                return;
            default:
                // Only the four status checks reach this branch, and a tap selects the status and
                // saves and broadcasts it immediately.
                selectStatus(view.getId());
                saveStatus();
                return;
        }
    }

    @Override // android.support.v4.app.Fragment
    public final void onPause() {
        // After the base pause, the soft keyboard is hidden using the window token of the status
        // text view.
        super.onPause();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.statusText.getWindowToken(), 0);
    }
}
