package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

/** Stand-in for the screen-adapting activity base class: a plain support FragmentActivity. */
public class AutoLayoutActivity extends FragmentActivity {
}
