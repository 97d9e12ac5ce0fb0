/*
 * Callback pair for a positive and a negative button click.
 */
package com.ralsarex.mobile72.js.util.interfaces;

public interface OnPosAndNegButtonClickListener {
    void onPosButtonClick();

    void onNegButtonClick();
}
