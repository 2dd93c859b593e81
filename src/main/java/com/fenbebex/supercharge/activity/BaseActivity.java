/*
 * FragmentActivity subclass that adds no behavior; onCreate only calls the superclass.
 */
package com.fenbebex.supercharge.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
