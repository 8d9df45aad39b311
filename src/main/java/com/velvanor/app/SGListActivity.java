/*
 * An AppCompat activity with no members of its own, adding nothing to its base class.
 */
package com.velvanor.app;

import android.support.v7.app.AppCompatActivity;

public class SGListActivity extends AppCompatActivity {
}
