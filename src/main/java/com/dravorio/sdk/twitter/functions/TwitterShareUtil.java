/*
 * Shares text, an optional image and an optional link to Twitter by one of two paths. When the
 * Twitter app is installed, a TweetComposer intent is started for a result, which comes back
 * through onActivityResult. Otherwise the kit's in-app ComposerActivity is started; it needs an
 * active session, and when there is none a login runs first and the composer opens on its success.
 * The in-app composer's outcome arrives as the broadcasts handled by TwitterShareReceiver. The
 * pending photo and link listeners are package-level static fields shared with that receiver;
 * whichever side reports first calls them and sets them to null.
 */
package com.dravorio.sdk.twitter.functions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.base.Constants;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * @Description: twitter分享
 */
public class TwitterShareUtil {
    /**
     * Log tag also used by PZTwitterHelper, TwitterLogin and TwitterShareReceiver.
     */
    public static final String TAG = "pz_twitter";
    private volatile static TwitterShareUtil _instance;
    /**
     * Listeners of the share in progress; a new share overwrites them, so only the latest share's
     * listeners get a result.
     */
    static SharePhotoListener photoListener;
    static ShareLinkListener linkListener;

    private TwitterShareUtil() {
    }

    public static TwitterShareUtil getInstance() {
        if (_instance == null) {
            synchronized (TwitterShareUtil.class) {
                if (_instance == null) {
                    _instance = new TwitterShareUtil();
                }
            }
        }
        return _instance;
    }

    public void shareLink(Activity activity, String text, String url, ShareLinkListener shareLinkListener) {
        // The link listener is set here and shareByTwitter gets a null photo listener, so
        // photoListener becomes null and only the link listener is reported.
        linkListener = shareLinkListener;
        shareByTwitter(activity, null, text, url, null);
    }


    public void shareByTwitter(final Activity activity, final Uri imageUri, final String text, final String url, final SharePhotoListener listener) {
        photoListener = listener;
        // Picks the path: the installed app's composer returns an activity result, while the
        // in-app composer needs a session.
        if (isTwitterAppInstalled(activity)) {
            final TweetComposer.Builder builder = new TweetComposer.Builder(activity);
            //设置图片
            if (imageUri != null) {
                builder.image(imageUri);
            }
            //设置标题
            if (!TextUtils.isEmpty(text)) {
                builder.text(text);
            }
            //设置对话链接
            if (!TextUtils.isEmpty(url)) {
                try {
                    // A malformed URL is printed and left out; the share still starts with the
                    // image and text.
                    builder.url(new URL(url));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            // The result returns to the host activity with this request code and must be
            // forwarded, through PZTwitterHelper.onActivityResult, to onActivityResult here.
            activity.startActivityForResult(builder.createIntent(), Constants.REQUEST_CODE_SHARE_BY_TWITTER);
        } else {
            final ComposerActivity.Builder comBuilder = new ComposerActivity.Builder(activity);
            final TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
            if (activeSession != null) {
                comBuilder.session(activeSession);
                //设置图片
                if (imageUri != null) {
                    comBuilder.image(imageUri);
                }
                // The in-app composer gets no separate link, so the URL is appended to the text
                // after one space: text "Hi" and url "U" give "Hi U", and empty text gives just
                // "U".
                final StringBuilder textBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(text)) {
                    textBuilder.append(text);
                }
                if (!TextUtils.isEmpty(url)) {
                    if (textBuilder.length() > 0) {
                        textBuilder.append(' ');
                    }
                    textBuilder.append(url);
                }
                comBuilder.text(textBuilder.toString());
                activity.startActivity(comBuilder.createIntent());
            } else {
                // No session yet: log in first without fetching user info, then build the composer
                // once the login has stored a session.
                PZTwitterHelper.getInstance().login(activity, new PZSocialAuthListener() {
                    @Override
                    public void onAuthFinish(int code, String msg, PZSocialUser data) {
                        // login() does not fetch user info, so a successful auth carries no user
                        if (code == 0) {
                            // Reads the session stored by the successful login, since the callback
                            // itself passes no session.
                            comBuilder.session(TwitterCore.getInstance().getSessionManager().getActiveSession());
                            //设置图片
                            if (imageUri != null) {
                                comBuilder.image(imageUri);
                            }
                            final StringBuilder textBuilder = new StringBuilder();
                            if (!TextUtils.isEmpty(text)) {
                                textBuilder.append(text);
                            }
                            if (!TextUtils.isEmpty(url)) {
                                if (textBuilder.length() > 0) {
                                    textBuilder.append(' ');
                                }
                                textBuilder.append(url);
                            }
                            comBuilder.text(textBuilder.toString());
                            activity.startActivity(comBuilder.createIntent());
                        } else {
                            // A login failure goes to the photo listener with the login's code,
                            // e.g. 42001. A link share passes null here, so its link listener
                            // gets it and is cleared.
                            if (listener != null) {
                                listener.sharePhotoCallback(code, msg);
                            } else if (linkListener != null) {
                                linkListener.shareLinkCallback(code, msg);
                                linkListener = null;
                            }
                        }
                    }
                });
            }

        }


    }

    private boolean isTwitterAppInstalled(Activity activity) {
        PackageInfo app = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; the
            // exception is caught and app stays null, so the method returns false.
            app = activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app != null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the installed-app path uses this request code. RESULT_OK maps to 0, RESULT_CANCELED
        // to 42002 and any other result code to 42003.
        if (requestCode == Constants.REQUEST_CODE_SHARE_BY_TWITTER) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoListener != null) {
                    photoListener.sharePhotoCallback(0, "Share by twitter successful !");
                    photoListener = null;
                }
                if (linkListener != null) {
                    linkListener.shareLinkCallback(0, "Share by twitter successful !");
                    linkListener = null;
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (photoListener != null) {
                    photoListener.sharePhotoCallback(42002, "Share by twitter canceled !");
                    photoListener = null;
                }
                if (linkListener != null) {
                    linkListener.shareLinkCallback(42002, "Share by twitter canceled !");
                    linkListener = null;
                }
            } else {
                if (photoListener != null) {
                    photoListener.sharePhotoCallback(42003, "Share by twitter failed !");
                    photoListener = null;
                }
                if (linkListener != null) {
                    linkListener.shareLinkCallback(42003, "Share by twitter failed !");
                    linkListener = null;
                }
            }
        }
    }

}
