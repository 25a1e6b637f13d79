/*
 * Callback for a tapped list row: its view and position.
 */
package com.callatra.water.adapter;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
}
