/*
 * Base fragment that records its class's simple name and its host activity in onCreate, and copies
 * the user-visible hint into a public field.
 */
package com.jalbero.tasks.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class LYBaseFragment extends Fragment {

    public boolean userVisible;


    public String className = "";

    public Context context;
    public Activity activity;



    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = this.getClass().getSimpleName();
        // Both fields hold the host returned by getActivity at onCreate time, so they stay null
        // until onCreate has run.
        context=getActivity();
        activity=getActivity();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read back after super stores the value, so userVisible matches the hint last passed in.
        userVisible = getUserVisibleHint();
    }



}
