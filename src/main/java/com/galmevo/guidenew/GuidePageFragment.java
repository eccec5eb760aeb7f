/*
 * Each guide page inflates a shared layout and fills its picture and text from resource ids that
 * subclasses supply. Only a page that reports itself last shows the enter button, and a tap on it
 * finishes the hosting activity. The picture fades and scales in when the view is built, and again
 * whenever startAnims is called.
 */
package com.galmevo.guidenew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

/** One page of the guide: its picture and text; the last page leads out of the guide. */
abstract class GuidePageFragment extends Fragment {
    /**
     * Null until onCreateView runs; startAnims checks it, so it can be called before the view
     * exists.
     */
    private ImageView picture;

    /** The page's picture. */
    protected abstract int getPictureRid();

    /** The page's text. */
    protected abstract int getTextRid();

    /** Whether the page ends the guide. */
    protected boolean isLastPage() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_guide, container, false);
        picture = (ImageView) view.findViewById(R.id.img_guide);
        picture.setImageResource(getPictureRid());
        ((TextView) view.findViewById(R.id.txt_guide)).setText(getTextRid());
        View enter = view.findViewById(R.id.btn_guide_enter);
        // The listener is set on every page, but the button is visible only on the last one.
        enter.setVisibility(isLastPage() ? View.VISIBLE : View.GONE);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        startAnims();
        return view;
    }

    /** Brings the page's picture in. */
    public void startAnims() {
        if (picture == null) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Grows from 80% to full size around the picture's centre while it fades in; both share
        // the 600 ms duration.
        set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(600);
        picture.startAnimation(set);
    }
}
