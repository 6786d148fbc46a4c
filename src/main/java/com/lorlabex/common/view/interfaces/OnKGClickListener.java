/*
 * T ties the listener to one window type, so handlers get the window typed, without a cast.
 */
package com.lorlabex.common.view.interfaces;

import android.view.View;

import com.obterex.sdk.core.widget.IFPView;

/**
 * A click on a control of a window: the window it belongs to and the control clicked.
 */
public interface OnKGClickListener<T extends IFPView> {

    void onClick(T window, View v);
}
