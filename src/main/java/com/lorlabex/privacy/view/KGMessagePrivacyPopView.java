/*
 * Abstract consent popup. Subclasses create the views and assign the protected fields in initView,
 * and register this class as their click listener. onClick compares the clicked view by reference.
 * Agree calls KGPrivacy.agreePrivacy, disagree or close exits the app, and the two policy texts
 * open their web pages.
 */
package com.lorlabex.privacy.view;

import android.app.Activity;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.privacy.Constant;
import com.lorlabex.privacy.KGPrivacy;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.widget.FPViewGroup;

import org.json.JSONArray;

/**
 * Base consent popup. initView runs inside this constructor, before the subclass's own field
 * initializers, so it must not rely on them. Not cancelable (FPViewGroup's default), so the back
 * key leaves it up.
 */
public abstract class KGMessagePrivacyPopView extends FPViewGroup<KGMessagePrivacyPopView> implements View.OnClickListener {

    protected TextView mDisagreeTv;
    protected TextView mAgreeTv;
    protected TextView mUsePrivacy;
    protected TextView mPrivacyAgreement;
    protected ImageView mCloseIv;

    /**
     * Assigned before initView is called, so subclasses can read the privacy entries while
     * building their views.
     */
    protected JSONArray mPrivacyArray;

    public KGMessagePrivacyPopView(JSONArray privacy) {
        super(FPSDK.getActivity());
        setGroupAndViewId(KGPrivacy.class.getName(), null);
        mPrivacyArray = privacy;
        initView();
    }

    @Override
    public void onClick(View view) {
        // Fields a subclass never assigns stay null, so clicks never match them.
        if (view == mDisagreeTv) {
            exitApp();
        } else if (view == mAgreeTv) {
            KGPrivacy.getInstance().agreePrivacy();
        } else if (view == mCloseIv) {
            exitApp();
        } else if (view == mUsePrivacy) {
            KGPrivacy.getInstance().openPrivacyWeb(Constant.TERMS_OF_USE);
        } else if (view == mPrivacyAgreement) {
            KGPrivacy.getInstance().openPrivacyWeb(Constant.PRIVACY_POLICY_KEY);
        }
    }

    public abstract void initView();

    /**
     * Finishes the current activity, then kills this app's own process. Nothing runs after this.
     */
    private void exitApp() {
        Activity activity = FPSDK.getActivity();
        activity.finish();
        int pid = Process.myPid();
        Process.killProcess(pid);
        System.exit(0);
    }
}
