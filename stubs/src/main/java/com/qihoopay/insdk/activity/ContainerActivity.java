package com.qihoopay.insdk.activity;

import android.app.Activity;

/**
 * Stand-in for the 360 SDK's login and payment screen (outside code). The stand-in Matrix answers
 * in its place, so this screen is never shown.
 */
public class ContainerActivity extends Activity {
}
