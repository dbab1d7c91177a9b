package com.welvitia.reader.annotations.panel.fragment;

import android.arch.lifecycle.Lifecycle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Fragment helpers for the panels that host child fragments.
 */
public final class FragmentHelper {

    private FragmentHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes every child fragment of the given fragment at once, so the next attach starts from an
     * empty child manager. A destroyed fragment has already lost its child manager with its children,
     * and asking for it again would make a new one that the detach then refuses: nothing is done in
     * that case.
     */
    public static void removeChildFragments(Fragment fragment) {
        if (fragment.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        List<Fragment> children = fragmentManager.getFragments();
        if (children.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment child : children) {
            if (child != null) {
                transaction.remove(child);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }
}
