/* Stand-in for the Honor game-center SDK (not served by any registry): only the members the app calls. */
package com.hihonor.gamecenter.gcjointsdk.model;

import java.util.Map;

public class UserGameInfoParam {
    private final String text;

    public UserGameInfoParam(String roleId, String roleName, int level, String serverId, String serverName,
                             String achievement, Map<String, String> extension) {
        text = "UserGameInfoParam{roleId=" + roleId + ", roleName=" + roleName + ", level=" + level + ", serverId="
                + serverId + ", serverName=" + serverName + ", achievement=" + achievement + ", extension=" + extension + "}";
    }

    @Override
    public String toString() {
        return text;
    }
}
