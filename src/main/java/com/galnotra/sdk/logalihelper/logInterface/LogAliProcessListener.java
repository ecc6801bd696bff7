package com.galnotra.sdk.logalihelper.logInterface;

import java.util.Map;

/**
 * Supplies extra fields for the reported logs: game_id, sdk_version and open_id for the base
 * params, game_id and sdk_version for the install/extra id log. A null map adds nothing.
 */
public interface LogAliProcessListener {

    Map<String, String> buildingLLHReportArgs();

    Map<String, String> buildingInstallArgs();
}
