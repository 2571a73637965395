/*
 * Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7): the
 * versions whose findViewById is generic, as the app's code needs, are not served whole here. The
 * app uses it only as its activity base class, so the framework Activity does the work.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the support class.
 */
public class AppCompatActivity extends Activity {
}
