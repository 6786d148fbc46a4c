/*
 * Shows Facebook game request dialogs, either a plain invite with a title and message or a request
 * that may also carry data, recipients and a user filter. Each call builds its own result callback
 * that maps success, cancel and error onto the listener with codes 0, 41002 and 41003. The dialog
 * is registered on FBBase's shared callback manager, so the result only arrives once the host
 * forwards activity results through onActivityResult. If the shared state is not yet set up, the
 * call runs initialize first.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.dravorio.sdk.Listener.GameRequestListener;

import java.util.List;

public class FBGameRequest extends FBBase{


    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile FBGameRequest _instance;

    public static FBGameRequest getInstance() {
        if (_instance == null) {
            synchronized (FBGameRequest.class) {
                if (_instance == null) {
                    _instance = new FBGameRequest();
                }
            }
        }
        return _instance;
    }

    private FBGameRequest(){
        super();
    }

    public void invite(final Activity activity, final String title, final String message, final GameRequestListener gameRequestListener) {
        Log.i(TAG, "Call invite. title=" + title + ", messages=" + message);
        // A null listener is allowed; each branch checks for it. An exception thrown by the
        // listener on success is caught and only printed.
        FacebookCallback<GameRequestDialog.Result> requestCallback = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                try{
                    if (gameRequestListener != null) {
                        gameRequestListener.requestCallback(0, "Invite successful !", result.getRequestId(), result.getRequestRecipients());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                if (gameRequestListener != null) {
                    gameRequestListener.requestCallback(41002, "Invite cancel !", null, null);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (gameRequestListener != null) {
                    gameRequestListener.requestCallback(41003, exception.getMessage(), null, null);
                }
            }
        };


        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        // Registration needs mCallbackManager, which exists only after initialize; the else branch
        // initializes first for that reason.
        if (initialized) {
            requestDialog.registerCallback(mCallbackManager, requestCallback);
            GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .build();
            // When the dialog cannot be shown, nothing is displayed and the listener is never
            // called.
            if (GameRequestDialog.canShow()) {
                requestDialog.show(gameRequestContent);
            }
        } else {
            // Passes this instance's own isNeedFriendsPermissions field, which is not the flag the
            // helper gave to FBLogin.
            super.initialize(activity, isNeedFriendsPermissions);
            requestDialog.registerCallback(mCallbackManager, requestCallback);
            GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .build();
            if (GameRequestDialog.canShow()) {
                requestDialog.show(gameRequestContent);
            }

        }
    }

    public void request(final Activity activity, final String title, final String message, final String data, final List<String> recipients, final int filters, final GameRequestListener gameRequestListener) {
        Log.i(TAG, "Call invite. title=" + title + ", messages=" + message + ", data=" + data + ", recipients=" + recipients + ", filterType=" + filters);
        // Same mapping as in invite, with request wording in the success and cancel messages.
        FacebookCallback<GameRequestDialog.Result> requestCallback = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                try{
                    if (gameRequestListener != null) {
                        gameRequestListener.requestCallback(0, "request successful !", result.getRequestId(), result.getRequestRecipients());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                if (gameRequestListener != null) {
                    gameRequestListener.requestCallback(41002, "request cancel !", null, null);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (gameRequestListener != null) {
                    gameRequestListener.requestCallback(41003, exception.getMessage(), null, null);
                }
            }
        };
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        if (initialized) {
            // Both branches end the same way; only the initialize step differs.
            requestDialog.registerCallback(mCallbackManager, requestCallback);
            execute(title, message, data, recipients, filters, requestDialog);
        } else {
            super.initialize(activity, isNeedFriendsPermissions);
            requestDialog.registerCallback(mCallbackManager, requestCallback);
            execute(title, message, data, recipients, filters, requestDialog);
        }
    }

    private void execute(final String title, final String message, final String data, final List<String> recipients, final int filters, GameRequestDialog requestDialog) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setTitle(title)
                .setMessage(message)
                .setData(data)
                .setRecipients(recipients)
        ;
        // Filter value 1 limits the picker to app users and 2 to non-users; 0 or any other value
        // leaves the filter unset, so all people can be chosen.
        if (filters == 1) {
            builder.setFilters(GameRequestContent.Filters.APP_USERS);
        } else if (filters == 2) {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }

        GameRequestContent gameRequestContent = builder.build();
        // As in invite, a dialog that cannot be shown gives no listener callback.
        if (GameRequestDialog.canShow()) {
            requestDialog.show(gameRequestContent);
        }
    }

    /**
     * Empty, so any login outcome sent to this instance is dropped.
     */
    @Override
    protected void handleLoginFinish(int errorCode, String errorMessage, AccessToken accessToken) {

    }
}
