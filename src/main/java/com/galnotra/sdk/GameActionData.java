/*
 * Holds one game action and writes its set fields into a JSON object. The constructor marks each
 * optional field as unset with -1 or null.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import org.json.JSONObject;

public class GameActionData {
    public final String actionType;
    public double purchaseAmount;
    public long gameDuration;   // 游戏时长
    public String gameRoleName; // 角色昵称
    public int gameGrade;
    public int vipLevel;        // VIP 等级
    public JSONObject extParams;    // 扩展参数

    public GameActionData(String actionType) {
        this.actionType = actionType;
        purchaseAmount = -1;
        gameDuration = -1;
        gameRoleName = null;
        gameGrade = -1;
        vipLevel = -1;
        extParams = null;
    }

    public static void toJson(JSONObject jsonObject, GameActionData gameActionData) {
        JsonUtils.putString(jsonObject, "actionType", gameActionData.actionType);
        // A purchase amount of 0 is written because this test is >= 0. A duration, grade or VIP
        // level of 0 is left out because those tests are > 0.
        if (gameActionData.purchaseAmount >= 0) {
            JsonUtils.putDouble(jsonObject, "purchaseAmount", gameActionData.purchaseAmount);
        }
        if (gameActionData.gameDuration > 0) {
            JsonUtils.putDouble(jsonObject, "gameDuration", gameActionData.gameDuration);
        }
        if (!TextUtils.isEmpty(gameActionData.gameRoleName)) {
            JsonUtils.putString(jsonObject, "gameRoleName", gameActionData.gameRoleName);
        }
        if (gameActionData.gameGrade > 0) {
            JsonUtils.putDouble(jsonObject, "gameGrade", gameActionData.gameGrade);
        }
        if (gameActionData.vipLevel > 0) {
            JsonUtils.putDouble(jsonObject, "vipLevel", gameActionData.vipLevel);
        }
        // Nothing is written when extParams is null.
        JsonUtils.putObject(jsonObject, "ext_params", gameActionData.extParams);
    }
}
