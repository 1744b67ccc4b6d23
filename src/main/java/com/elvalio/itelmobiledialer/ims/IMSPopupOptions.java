/*
 * Builds a popup window holding copy, delete and forward buttons, sized to its content and closed
 * by a touch outside it. Each button's listener receives this popup, through which it can reach
 * the public context, buttons and view and the package-visible messageStore database handle.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.global_city.albatross.R;

public final class IMSPopupOptions extends PopupWindow {
    public Context context;
    public Button copyButton;
    public Button deleteButton;
    public Button forwardButton;
    MessageDatabase messageStore;
    public View popupView;

    public IMSPopupOptions(Context context) {
        super(context);
        this.context = context;
        popupView = LayoutInflater.from(this.context).inflate(R.layout.ims_popup_options_layout, null);
        setContentView(popupView);
        messageStore = MessageDatabase.getInstance(this.context);
        copyButton = (Button) popupView.findViewById(R.id.im_popup_me_copy_textview);
        deleteButton = (Button) popupView.findViewById(R.id.im_popup_me_delete_textview);
        forwardButton = (Button) popupView.findViewById(R.id.im_popup_me_forward_textview);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // An empty BitmapDrawable gives the popup a non-null background, which PopupWindow needs
        // on older platform releases before outside touches and the back key will dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        copyButton.setOnClickListener(new PopupCopyListener(this));
        deleteButton.setOnClickListener(new PopupDeleteListener(this));
        forwardButton.setOnClickListener(new PopupForwardListener(this));
    }
}
