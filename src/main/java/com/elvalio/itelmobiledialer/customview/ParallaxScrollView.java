/*
 * setParallaxImage names the view to move. Each scroll change then sets that view's translation
 * from the new offset, and touches reach ScrollView only while the content overflows.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose parallax image, a view in its content, moves at half the rate of the content.
 */
public class ParallaxScrollView extends ScrollView {

    private View parallaxImage;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxImage(View image) {
        parallaxImage = image;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxImage != null) {
            // t is the vertical scroll in pixels. At t = 300 the content rises 300 and the image
            // is pushed down 150, so on screen it rises only 150.
            parallaxImage.setTranslationY(t / 2f);
        }
    }

    /**
     * With nothing to scroll the touch is left to the screen, so the details activity gets its
     * drags on the header photo.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (canScrollVertically(1) || canScrollVertically(-1)) && super.onTouchEvent(ev);
    }
}
