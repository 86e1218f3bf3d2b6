/*
 * Frame layout that exposes its box-art image and main content container by id lookup. After
 * inflation, it attaches a fade-in animation to its background dimmer view.
 */
package com.amazon.tv.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.tv.ime.R;

public class ItemZeroDialog extends FrameLayout {

    public ItemZeroDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks the view up on each call; findViewById returns null if no child has this id.
     */
    public ImageView getBoxArt() {
        return (ImageView) findViewById(R.id.image);
    }

    public ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.mainContent);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Done in onFinishInflate because the child views exist only after inflation completes.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.settings_bg_fade_in);
        View dimmerView = findViewById(R.id.background_dimmer);
        dimmerView.setAnimation(animation);
    }

}
