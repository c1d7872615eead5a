package com.dalnetix.egeanoutpatient;

import android.app.Activity;

/**
 * 所有界面的父类
 */
public class BaseActivity extends Activity {
}
