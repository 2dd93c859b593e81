/*
 * Routes a page code from LYCleanType to the matching activity launcher. One overload serves a
 * calling Activity and the other a calling Fragment.
 */
package com.jalbero.tasks.clean.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.jalbero.tasks.clean.activity.CpuCoolerActivity;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;
import com.jalbero.tasks.clean.activity.MemoryBoostActivity;
import com.jalbero.tasks.clean.model.LYCleanType;

public final class LYCleanManager {

    /**
     * A code other than the three known ones matches no branch, so nothing is launched.
     */
    public static void startCleanPage(Activity activity, int type) {
        if (type == LYCleanType.type_clean) {
            JunkCleanActivity.launchActivity(activity);
        } else if (type == LYCleanType.type_boost) {
            MemoryBoostActivity.start(activity);
        } else if (type == LYCleanType.type_cooler) {
            CpuCoolerActivity.startCooler(activity);
        }
    }

    /**
     * Each launcher gets both the fragment's context and the fragment itself, unlike the Activity
     * overload, which passes one argument.
     */
    public static void startCleanPage(Fragment fragment, int type) {
        if (type == LYCleanType.type_clean) {
            JunkCleanActivity.launchFromFragment(fragment.getContext(), fragment);
        } else if (type == LYCleanType.type_boost) {
            MemoryBoostActivity.startFromFragment(fragment.getContext(), fragment);
        } else if (type == LYCleanType.type_cooler) {
            CpuCoolerActivity.startCoolerFromFragment(fragment.getContext(), fragment);
        }
    }
}
