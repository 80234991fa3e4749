/*
 * Click callback carrying the clicked view and its list position.
 */
package com.talnevel.utilslib.widget.selAddress.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
