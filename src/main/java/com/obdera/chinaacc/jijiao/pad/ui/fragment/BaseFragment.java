/*
 * Gives the app's fragments shared helpers. replaceRightFragment stacks a new page onto the
 * right-hand container and records it on the back stack, and popBackStack undoes the latest such
 * transaction. enlargeTouchArea widens a small view's tap target through its parent. The
 * FragmentType enum supplies each page's title, which serves as both the fragment tag and the
 * back-stack entry name.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.TouchDelegate;
import android.view.View;

import com.obdera.chinaacc.jijiao.pad.R;

/**
 * 类说明 Fragment页扩展样式
 */
public class BaseFragment extends Fragment {

    public static String EXTRA_KEY = "EXTRA";

    /**
     * 在右侧容器中显示Fragment并加入回退栈
     */
    protected void replaceRightFragment(Fragment fragment, FragmentType type) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Only the enter animation and the pop-exit animation are set. The page slides in when
        // opened and slides out when Back pops it; the other two transitions have no animation.
        transaction.setCustomAnimations(R.anim.transit_fragment_open, 0, 0, R.anim.transit_fragment_close);
        // add, not replace, keeps the previous page alive underneath, so popping the stack shows
        // it again in its former state.
        transaction.add(R.id.container_right, fragment, type.getTitle());
        transaction.addToBackStack(type.getTitle());
        transaction.commit();
    }

    protected void popBackStack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /** 页面类型 */
    public static enum FragmentType {
        FRAGMENT_INSTRUTION("培训说明"), FRAGMENT_EXAM("考试"), FRAGMENT_COURSE("课程"), FRAGMENT_HISTORY(
                "课程记录"), FRAGMENT_VIDEO("章节"), FRAGMENT_HISTORY_DETAIL("记录详情");

        FragmentType(String title) {
            this.title = title;
        }

        String title;

        public String getTitle() {
            return title;
        }
    }

    /**
     * 扩大触控区域
     */
    public void enlargeTouchArea(final View view) {
        final View parent = (View) view.getParent();
        if (null == parent)
            return;
        // Posting waits until after layout, when getHitRect returns real bounds. A parent holds
        // only one TouchDelegate, so a later call for a sibling view replaces this one.
        parent.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                // Only the right edge grows, by 1.5 times the view's right coordinate in its
                // parent. For example, a right of 40 adds 60, and the compound assignment
                // truncates the double back to int.
                rect.right += view.getRight() * 1.5;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
