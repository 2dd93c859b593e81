/*
 * Hosts an LYTaskFragment from the task-wall library in a single container. The fragment is added
 * only on a fresh start, because a re-created activity restores it from saved state.
 */
package com.fenbebex.supercharge.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.jalbero.tasks.fragment.LYTaskFragment;
import com.fenbebex.supercharge.R;

public class TaskActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // A re-created activity gets its fragment back from the saved state.
        if (savedInstanceState == null) initViewAndEvent();
    }

    /**
     * Each call adds a new LYTaskFragment to the container.
     */
    public void initViewAndEvent() {
        LYTaskFragment fragment = new LYTaskFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer,fragment).commit();
    }
}
