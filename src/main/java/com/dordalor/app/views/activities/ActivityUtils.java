/*
 * Static helpers for inflating rows and running fragment transactions. The overloads that end in
 * defaultsMask and an unused Object let callers pass placeholder arguments and mark with bits
 * which ones take a default. They then forward to the full-argument method.
 */
package com.dordalor.app.views.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ActivityUtils {

    /**
     * Inflates against parent so that parent's layout params apply; with attachToRoot true,
     * LayoutInflater returns parent itself rather than the new view.
     */
    public static final View inflate(ViewGroup parent, int layoutId, boolean attachToRoot) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, attachToRoot);
        return view;
    }

    // Bits set in defaultsMask replace the matching arguments with their defaults
    public static View inflate(ViewGroup parent, int layoutId, boolean attachToRoot, int defaultsMask, Object unused) {
        // Bit 2 forces attachToRoot to false.
        if((defaultsMask & 2) != 0) {
            attachToRoot = false;
        }

        return inflate(parent, layoutId, attachToRoot);
    }

    /**
     * Runs one transaction: set animations, add or replace, optionally add to the back stack, then
     * commit with commit() or commitAllowingStateLoss().
     */
    public static final void replaceFragment(AppCompatActivity activity, FragmentManager fragManager,
               int containerId, Fragment fragment, String tag, int enterAnimId,
                int exitAnimId, int popEnterAnimId, int popExitAnimId, boolean isAdd, boolean addToBackStack, boolean allowingStateLoss) {
        // Animations are set before add or replace because they apply only to operations added
        // after them in the transaction.
        FragmentTransaction fragTransaction = fragManager.beginTransaction().setCustomAnimations(enterAnimId, exitAnimId, popEnterAnimId, popExitAnimId);
        if(isAdd) {
            fragTransaction.add(containerId, fragment, tag);
        } else {
            fragTransaction.replace(containerId, fragment, tag);
        }

        if(addToBackStack) {
            // A null name leaves the entry unnamed; a plain popBackStack() still removes it.
            fragTransaction.addToBackStack(null);
        }

        if(allowingStateLoss) {
            // commit() throws IllegalStateException once the activity's state is saved; this
            // variant commits anyway, and the change may be lost on restore.
            fragTransaction.commitAllowingStateLoss();
        } else {
            fragTransaction.commit();
        }

    }

    // Bits set in defaultsMask replace the matching arguments with their defaults
    public static void replaceFragment(AppCompatActivity activity, FragmentManager fragManager, int containerId, Fragment fragment, String tag, int enterAnimId,
            int exitAnimId, int popEnterAnimId, int popExitAnimId, boolean isAdd, boolean addToBackStack, boolean allowingStateLoss, int defaultsMask, Object unused) {
        // Bit 1 swaps in the activity's support fragment manager.
        if((defaultsMask & 1) != 0) {
            fragManager = activity.getSupportFragmentManager();
        }

        // Bit 8 sets tag to the empty string, bits 16 to 128 set the four animations to 0, 256
        // sets isAdd true, 512 sets addToBackStack true and 1024 sets allowingStateLoss false.
        // MainActivity's mask 1784 is 1024+512+128+64+32+16+8, so its splash gets an empty tag, no
        // animations, a back stack entry and a plain commit.
        replaceFragment(activity, fragManager, containerId, fragment, (defaultsMask & 8) != 0?"":tag, (defaultsMask & 16) != 0?0:enterAnimId, (defaultsMask & 32) != 0?0:exitAnimId, (defaultsMask & 64) != 0?0:popEnterAnimId, (defaultsMask & 128) != 0?0:popExitAnimId, (defaultsMask & 256) != 0?true:isAdd, (defaultsMask & 512) != 0?true:addToBackStack, (defaultsMask & 1024) != 0?false:allowingStateLoss);
    }
}
