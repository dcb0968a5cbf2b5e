package com.ixvoto.iplumber.Model;

/**
 * A push data message as the screens receive it on EventBus. Type "5" is a plumber's online
 * switch change.
 */
public class NotificationResponse {

    private final String type;
    private final String pid;
    private final String availableSwitch;

    public NotificationResponse(String type, String pid, String availableSwitch) {
        this.type = type;
        this.pid = pid;
        this.availableSwitch = availableSwitch;
    }

    public String getType() {
        return type;
    }

    public String getPid() {
        return pid;
    }

    public String getAvailableSwitch() {
        return availableSwitch;
    }
}
