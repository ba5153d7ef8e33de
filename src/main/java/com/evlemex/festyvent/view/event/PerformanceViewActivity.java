/*
 * Empty activity with no behaviour of its own yet.
 */
package com.evlemex.festyvent.view.event;

import androidx.appcompat.app.AppCompatActivity;

public class PerformanceViewActivity extends AppCompatActivity {
}
