/*
 * Stand-in for the sliding-menu library, which can't be had: a frame holding the content and two
 * menus, the menu at the left edge and the secondary menu at the right edge, each shown over the
 * content's side; a touch beside an open menu closes it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout content;
    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;

    public SlidingMenu(Context context) {
        super(context);
        int menuWidth = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        content = addFrame(LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        menu = addFrame(menuWidth, Gravity.LEFT);
        secondaryMenu = addFrame(menuWidth, Gravity.RIGHT);
        showContent();
    }

    private FrameLayout addFrame(int width, int gravity) {
        FrameLayout frame = new FrameLayout(getContext());
        addView(frame, new LayoutParams(width, LayoutParams.MATCH_PARENT, gravity));
        return frame;
    }

    public void setContent(View view) {
        content.addView(view);
    }

    public void setMenu(View view) {
        menu.addView(view);
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu.addView(view);
    }

    public void showMenu() {
        menu.setVisibility(VISIBLE);
        secondaryMenu.setVisibility(GONE);
    }

    public void showSecondaryMenu() {
        secondaryMenu.setVisibility(VISIBLE);
        menu.setVisibility(GONE);
    }

    public void showContent() {
        menu.setVisibility(GONE);
        secondaryMenu.setVisibility(GONE);
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == VISIBLE || secondaryMenu.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View open = menu.getVisibility() == VISIBLE ? menu : secondaryMenu;
        if (open.getVisibility() == VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN
                && (ev.getX() < open.getLeft() || ev.getX() > open.getRight())) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
