/*
 * Static entry points called from the Unity game layer. `setGameObject` records the receiving game
 * object. `init` configures `FPCms` with a callback that sends each message as a JSON string to
 * that object's "FPSDKCMSCallback" method through `UnitySendMessage`. `sendCmd` parses the command
 * data and hands it to `FPCms` on the UI thread.
 */
package com.obterex.sdk.cms.bridge;

import com.obterex.sdk.cms.FPCms;
import com.obterex.sdk.cms.interfaces.OnCmsCallback;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public final class FPCmsBridge {
    /**
     * Read each time a message is sent, not captured at `init`, so setting a new name redirects
     * all later messages.
     */
    private static String sGameObjectName = null;

    /**
     * 中转层，接收游戏层传递的消息，转发到原生层
     * androidPlugin#setGameObject
     *
     * @param gameObjectName 约定好的接收游戏层消息的gameObject
     */
    public static void setGameObject(String gameObjectName) {
        FPLog.i("[FPCmsBridge|from] gameObjectName: {0}", gameObjectName);
        sGameObjectName = gameObjectName;
    }

    /**
     * 中转层，接收游戏层传递的指令
     * androidPlugin#init
     *
     * @param json 配置数据
     */
    public static void init(String json) {
        FPLog.i("[FPCmsBridge|from] init: {0}", json);
        FPCms.Instance().init(
                // json
                FPJson.toJObject(json),
                // callback
                new OnCmsCallback() {

                    @Override
                    public void onCallback(JSONObject data) {
                        String msgStr = data.toString();
                        FPLog.i("[FPCmsBridge|to] msg: {0}", msgStr);
                        // Runs on whatever thread invoked `tryCallback`; the message is the output
                        // of `FPCms.buildJson`.
                        UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKCMSCallback", msgStr);
                    }
                }
        );
    }

    /**
     * 中转层，接收游戏层传递的指令
     * androidPlugin#sendCmd
     *
     * @param cmd  指令名
     * @param json 数据
     */
    public static void sendCmd(String cmd, String json) {
        FPLog.i("[FPCmsBridge|from] sendCmd: {0}#{1}", cmd, json);
        // Commands run on the UI thread because "cleanAllView" closes views directly and
        // "openQuestionnaire" checks view state.
        FPThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                FPCms.Instance().sendCmd(cmd, FPJson.toJObject(json));
            }
        });
    }
}
