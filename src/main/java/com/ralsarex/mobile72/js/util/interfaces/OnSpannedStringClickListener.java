/*
 * Callback fired with an int position when spanned text is clicked.
 */
package com.ralsarex.mobile72.js.util.interfaces;

public interface OnSpannedStringClickListener {

    void onSpannedStringClick(int position);
}
