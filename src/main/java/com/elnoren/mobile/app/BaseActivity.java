package com.elnoren.mobile.app;

import android.support.v4.app.FragmentActivity;

/**
 * The app's base screen: a support-v4 FragmentActivity.
 */
public class BaseActivity extends FragmentActivity {
}
