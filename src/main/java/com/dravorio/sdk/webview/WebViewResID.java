/*
 * Resolves resource ids at runtime by name with getIdentifier against the host app's package, so
 * the code needs no compiled R class. The ids go into public static fields that WebViewActivity
 * reads. Every field stays 0 until init runs, and getIdentifier also returns 0 for any name it
 * cannot find. The layout field's 0 is what makes WebViewActivity's first inflate fail and fall
 * back to init.
 */
package com.dravorio.sdk.webview;

import android.content.Context;
import android.content.res.Resources;

import com.dravorio.sdk.utils.Logger;

public class WebViewResID {
    /**
     * Each field is 0 until init runs, and stays 0 if the named resource does not exist in the
     * host package.
     */
    public static int layout_webview_activity;
    public static int layout_webview_sheet_dialog;
    public static int layout_webview_sheet_grid_item;
    public static int sheet_cancel_button;
    public static int sheet_grid_view;
    public static int sheet_grid_item_image, sheet_grid_item_text;
    public static int str_share_to_facebook, str_open_by_browser;
    public static int drawable_webview_btn_stop, drawable_webview_btn_refresh,
            drawable_share_to_facebook, drawable_open_by_browser;
    public static int style_sheet_dialog_theme, style_sheet_dialog_animation;
    public static int color_sheet_dialog_background;

    /**
     * Once true, later init calls return immediately, so only the first context's package and
     * resources are used.
     */
    private static boolean initialized;

    /**
     * 使用WebView前必须先调用
     *
     * @param context context
     */
    public static void init(Context context) {
        if (initialized) {
            Logger.i("WebViewID initialized already !");
            return;
        }
        // The flag is set before the lookups, so a lookup that throws still leaves the class
        // marked as initialized.
        initialized = true;
        String packageName = context.getPackageName();
        Resources res = context.getResources();

        layout_webview_activity = res.getIdentifier("pz_webview_activity", "layout", packageName);

        layout_webview_sheet_dialog = res.getIdentifier("pz_webview_sheet_dialog", "layout", packageName);

        layout_webview_sheet_grid_item = res.getIdentifier("pz_webview_sheet_grid_item", "layout", packageName);
        sheet_cancel_button = res.getIdentifier("sheet_btn_cancel", "id", packageName);
        sheet_grid_view = res.getIdentifier("sheet_grid_view", "id", packageName);
        // The id name is looked up exactly as written here, so the layout must use this same name.
        sheet_grid_item_image = res.getIdentifier("sheet_grid_item_mage", "id", packageName);
        sheet_grid_item_text = res.getIdentifier("sheet_grid_item_text", "id", packageName);

        drawable_webview_btn_stop = res.getIdentifier("pz_webview_btn_stop", "drawable", packageName);
        drawable_webview_btn_refresh = res.getIdentifier("pz_webview_btn_refresh", "drawable", packageName);
        drawable_share_to_facebook = res.getIdentifier("pz_webview_share_facebook", "drawable", packageName);
        drawable_open_by_browser = res.getIdentifier("pz_webview_share_browser", "drawable", packageName);

        style_sheet_dialog_theme = res.getIdentifier("pz_webview_SheetDialogTheme", "style", packageName);
        style_sheet_dialog_animation = res.getIdentifier("pz_webview_SheetDialogAnimation", "style", packageName);

        str_share_to_facebook = res.getIdentifier("pz_webview_share_facebook", "string", packageName);
        str_open_by_browser = res.getIdentifier("pz_webview_share_browser", "string", packageName);

        color_sheet_dialog_background = res.getIdentifier("pz_webview_sheet_background_transparent", "color", packageName);
    }

}
