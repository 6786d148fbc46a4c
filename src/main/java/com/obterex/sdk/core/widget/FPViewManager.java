/*
 * Keeps a static registry of open IFPView overlays in the order they were added, plus a count for
 * each group id, and reports every count change to one global watcher and to a watcher per group.
 * add and remove update the list and the group count, then call notifyViewCountChanged. Lookups
 * and close calls scan the list from newest to oldest, and back-press handling acts only on the
 * newest entry. showView only attaches a view to the activity content view and does not register
 * it, so callers still call add themselves.
 */
package com.obterex.sdk.core.widget;

import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPChecker;
import com.obterex.sdk.core.utils.FPUIUtil;

import java.util.ArrayList;

public final class FPViewManager {
    /**
     * The order of adding is kept, and the last element is treated as the topmost view. Duplicates
     * are not checked, so the same view added twice is listed and counted twice.
     */
    private static final ArrayList<IFPView> sManager = new ArrayList<>();
    /**
     * Each group count sits in a one-element int array, so add and remove can change it in place
     * without putting it back into the map.
     */
    private static final ArrayMap<String, int[]> sViewCounter = new ArrayMap<>();


    public static void showView(IFPView fpView) {
        ViewGroup rootView = FPUIUtil.getActivityContentView();
        ViewGroup.LayoutParams layout = fpView.viewImpl().getLayoutParams();
        // A view with no layout params yet is made to fill the content view.
        if (layout == null) {
            layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        rootView.addView(fpView.viewImpl(), layout);
    }

    public static synchronized void add(IFPView fpView) {
        FPChecker.checkNotEmpty(fpView.getGroupId(), "[FPViewManager.add] groupId is empty");
        FPChecker.checkNotEmpty(fpView.getViewId(), "[FPViewManager.add] viewId is empty");
        FPLog.d("[FPViewManager|add] {0}#{1}", fpView.getGroupId(), fpView.getViewId());
        sManager.add(fpView);
        int[] counter = sViewCounter.get(fpView.getGroupId());
        // The first view of a group creates the counter at 1, and later ones increment it; two
        // views added to group "a" report counts 1, then 2.
        if (counter == null) {
            sViewCounter.put(fpView.getGroupId(), counter = new int[]{1});
        } else {
            counter[0] += 1;
        }
        notifyViewCountChanged(fpView, counter[0], true);
    }

    public static synchronized void remove(IFPView fpView) {
        FPLog.d("[FPViewManager|remove] {0}#{1}", fpView.getGroupId(), fpView.getViewId());
        // ArrayList.remove drops only the first equal entry. The group counter below is still
        // decremented whether or not the view was in the list.
        sManager.remove(fpView);
        int[] counter = sViewCounter.get(fpView.getGroupId());
        // The map entry is dropped once the count reaches zero. Example: a count of 1 goes to 0,
        // the entry is removed, and the group watcher gets current 0, pre 1. An unknown group is
        // reported as 0.
        if (counter != null && --counter[0] == 0) {
            sViewCounter.remove(fpView.getGroupId());
        }
        notifyViewCountChanged(fpView, counter == null ? 0 : counter[0], false);
    }

    public static synchronized void cleanAllViews() {
        // The walk runs from the end, so if closeCurrentView removes the view from the list, the
        // indexes not yet visited stay valid.
        for (int i = sManager.size() - 1; i >= 0; --i) {
            IFPView fpView = sManager.get(i);
            fpView.closeCurrentView();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends IFPView> T getView(String groupId, String viewId) {
        // The newest match wins. The cast is unchecked, so asking for the wrong T fails with a
        // ClassCastException at the caller's assignment, not here.
        for (int i = sManager.size() - 1; i >= 0; --i) {
            IFPView fpView = sManager.get(i);
            if (groupId.equals(fpView.getGroupId())
                    && viewId.equals(fpView.getViewId())) {
                return (T) fpView;
            }
        }
        return null;
    }

    public static boolean closeView(String groupId, String viewId) {
        boolean closed = false;
        // Every matching view is closed, not just the newest. The result is true if at least one
        // matched.
        for (int i = sManager.size() - 1; i >= 0; --i) {
            IFPView fpView = sManager.get(i);
            if (groupId.equals(fpView.getGroupId())
                    && viewId.equals(fpView.getViewId())) {
                fpView.closeCurrentView();
                closed = true;
            }
        }
        return closed;
    }

    public static boolean closeAllView(String groupId) {
        boolean closed = false;
        for (int i = sManager.size() - 1; i >= 0; --i) {
            IFPView fpView = sManager.get(i);
            if (groupId.equals(fpView.getGroupId())) {
                fpView.closeCurrentView();
                closed = true;
            }
        }
        return closed;
    }

    public static boolean containsGroup(String groupId) {
        for (int i = sManager.size() - 1; i >= 0; --i) {
            IFPView fpView = sManager.get(i);
            if (groupId.equals(fpView.getGroupId())) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(String groupId, String viewId) {
        for (int i = sManager.size() - 1; i >= 0; --i) {
            IFPView fpView = sManager.get(i);
            if (groupId.equals(fpView.getGroupId()) &&
                    viewId.equals(fpView.getViewId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 消费物理返回键，如果消费成功，则不需处理物理返回键
     *
     * @return true: 消费物理返回键, false:不消费物理返回键
     */
    public static synchronized boolean isConsumeBackPressed() {
        // Only the last added view is checked. The method returns true even when that view is not
        // cancelable, so the back press is swallowed while such a view is on top.
        if (sManager.isEmpty()) {
            return false;
        }
        IFPView fpView = sManager.get(sManager.size() - 1);
        if (fpView == null) {
            return false;
        }
        if (fpView.isCancelable()) {
            fpView.closeCurrentView();
        } else {
            FPLog.d("[FPViewManager|isConsumeBackPressed] cannot dismiss:{0}#{1}", fpView.getGroupId(), fpView.getViewId());
        }
        return true;
    }

    /**
     * pre is the count before the change, derived by the notifier as current minus or plus one.
     */
    public interface ViewCountWatcher {
        /**
         * 获取当前窗口的数量
         *
         * @param current 当前数量
         */
        void onChanged(int current, int pre);
    }

    /**
     * Only one global watcher is held, and setting a new one replaces the old one.
     */
    private static ViewCountWatcher sGlobalViewCountWatcher;
    /**
     * One watcher per group id; adding a watcher for the same group replaces the earlier one.
     */
    private static final ArrayMap<String, ViewCountWatcher> sGroupViewCountWatchers = new ArrayMap<>();

    public static void setGlobalViewCountListener(ViewCountWatcher watcher) {
        sGlobalViewCountWatcher = watcher;
    }

    public static void cancelGlobalViewCountListener() {
        sGlobalViewCountWatcher = null;
    }

    public static void addViewCountListener(String groupId, ViewCountWatcher watcher) {
        sGroupViewCountWatchers.put(groupId, watcher);
    }

    public static void removeViewCountListener(String groupId) {
        sGroupViewCountWatchers.remove(groupId);
    }

    private static void notifyViewCountChanged(IFPView view, int viewCount, boolean isAdd) {
        if (sGlobalViewCountWatcher != null) {
            // The global watcher sees the size of the whole list; after a third view is added it
            // gets current 3, pre 2.
            int manageCount = sManager.size();
            sGlobalViewCountWatcher.onChanged(manageCount, isAdd ? manageCount - 1 : manageCount + 1);
        }
        ViewCountWatcher viewCountWatcher = sGroupViewCountWatchers.get(view.getGroupId());
        if (viewCountWatcher != null) {
            viewCountWatcher.onChanged(viewCount, isAdd ? viewCount - 1 : viewCount + 1);
        }
    }
}
