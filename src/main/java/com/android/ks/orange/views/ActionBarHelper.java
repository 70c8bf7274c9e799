package com.android.ks.orange.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;

/**
 * The title bar at the top of a screen. It is not a View: it binds to the bar inside the screen's
 * own layout, so it is created after setContentView (or, in a fragment, on the fragment's view):
 * <ul>
 * <li>R.id.actionbar_layout: the bar itself (visibility and background);</li>
 * <li>R.id.actionbar_back: an ImageView, the back button, bound to the left listener;</li>
 * <li>R.id.actionbar_title: a TextView, the title;</li>
 * <li>R.id.actionbar_right: an ImageView, the right button, bound to the right listener.</li>
 * </ul>
 * A null listener hides its button. A layout without some of these views just loses what they
 * show.
 */
public class ActionBarHelper {

    private final View bar;
    private final ImageView backButton;
    private final TextView titleView;
    private final ImageView rightButton;

    public ActionBarHelper(Activity activity, View.OnClickListener left, View.OnClickListener right) {
        this(activity.getWindow().getDecorView(), left, right);
    }

    /** root is the view holding the bar, e.g. a fragment's getView(); null gives a bar that shows nothing. */
    public ActionBarHelper(View root, View.OnClickListener left, View.OnClickListener right) {
        bar = root == null ? null : root.findViewById(R.id.actionbar_layout);
        backButton = root == null ? null : (ImageView) root.findViewById(R.id.actionbar_back);
        titleView = root == null ? null : (TextView) root.findViewById(R.id.actionbar_title);
        rightButton = root == null ? null : (ImageView) root.findViewById(R.id.actionbar_right);
        bindButton(backButton, left);
        bindButton(rightButton, right);
    }

    private static void bindButton(View button, View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(listener);
        button.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    /** Shows the string resource resId, read through context. */
    public void setTitle(int resId, Context context) {
        setTitle(context.getString(resId));
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setLeftIcon(int drawableRes) {
        if (backButton != null) {
            backButton.setImageResource(drawableRes);
        }
    }

    public void setRightIcon(int drawableRes) {
        if (rightButton != null) {
            rightButton.setImageResource(drawableRes);
        }
    }

    /** View.VISIBLE, INVISIBLE or GONE for the right button. */
    public void setRightVisibility(int visibility) {
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }

    /** View.VISIBLE, INVISIBLE or GONE for the whole bar. */
    public void setVisibility(int visibility) {
        if (bar != null) {
            bar.setVisibility(visibility);
        }
    }

    public void setBackgroundRes(int drawableRes) {
        if (bar != null) {
            bar.setBackgroundResource(drawableRes);
        }
    }
}
