/*
 * Contract for an overlay the manager tracks: its Android view, group and view ids used as lookup
 * keys, a cancelable flag read on back press, and closeCurrentView as the way to dismiss it.
 */
package com.obterex.sdk.core.widget;

import android.view.View;

public interface IFPView {

    View viewImpl();

    String getGroupId();

    String getViewId();

    IFPView setGroupAndViewId(String groupId, String viewId);

    IFPView setCancelable(boolean cancelable);

    boolean isCancelable();


    boolean isAttached();

    boolean isDetached();

    void closeCurrentView();

    IFPView setOnCloseCurrentView(Runnable runnable);
}
