/*
 * Builds a page's frame from base_title_frame and keeps its parts for the owning page. The
 * constructor wires the back button to the page's handler, setContent swaps the page's view in
 * under the bar, and the add methods append buttons to the bar's right-hand container.
 * BaseActivity and BaseTabActivity each own one and install its root as their window content.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The frame every page of the app is shown in: a title bar (back, title, right-hand buttons) above
 * the page's own content. BaseActivity and BaseTabActivity both build their pages in it.
 */
final class TitleFrame {
    final View root;
    final View titleBar;
    final TextView backButton;
    final TextView title;
    final LinearLayout rightContainer;
    final FrameLayout content;

    TitleFrame(final Activity activity, View.OnClickListener onBack) {
        // Inflated with no parent, so the root has none until the page installs it; BaseActivity
        // checks for that before adding it.
        root = LayoutInflater.from(activity).inflate(R.layout.base_title_frame, null);
        titleBar = root.findViewById(R.id.base_title_bar);
        backButton = (TextView) root.findViewById(R.id.base_title_back);
        title = (TextView) root.findViewById(R.id.base_title_text);
        rightContainer = (LinearLayout) root.findViewById(R.id.base_title_right);
        content = (FrameLayout) root.findViewById(R.id.base_content);
        backButton.setOnClickListener(onBack);
    }

    View setContent(View view) {
        // Removes the previous content, so a second call replaces the page's view rather than
        // stacking a new one on it.
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    TextView addTextButton(String text, View.OnClickListener listener) {
        // Inflated against the container to get its layout params but added by hand, so buttons
        // appear left to right in call order.
        TextView button = (TextView) LayoutInflater.from(root.getContext())
                .inflate(R.layout.base_title_text_button, rightContainer, false);
        button.setText(text);
        button.setOnClickListener(listener);
        rightContainer.addView(button);
        return button;
    }

    ImageView addImageButton(int iconRes, View.OnClickListener listener) {
        ImageView button = (ImageView) LayoutInflater.from(root.getContext())
                .inflate(R.layout.base_title_image_button, rightContainer, false);
        button.setImageResource(iconRes);
        button.setOnClickListener(listener);
        rightContainer.addView(button);
        return button;
    }
}
