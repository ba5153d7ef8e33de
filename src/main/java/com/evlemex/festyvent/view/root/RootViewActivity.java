/*
 * Empty activity with no behaviour of its own yet.
 */
package com.evlemex.festyvent.view.root;

import androidx.appcompat.app.AppCompatActivity;

public class RootViewActivity extends AppCompatActivity {
}
