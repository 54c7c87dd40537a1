package io.dcloud;

import android.app.Activity;

/**
 * Stand-in for the uni-app runtime's main activity, which shows the app's pages. Here it stays
 * empty: the example host creates it and runs the page calls on it.
 */
public class PandoraEntryActivity extends Activity {
}
