package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LLog;

/**
 * Manager 13: tracks a named event of the game as a trace log.
 */
public class EventManager extends BaseModule {

    public void track(String name, String gameId, String serverId) {
        LLog.reportTraceLog(name, "", "game_id=" + gameId + ",server_id=" + serverId);
    }
}
