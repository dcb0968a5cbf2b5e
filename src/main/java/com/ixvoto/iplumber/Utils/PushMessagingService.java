package com.ixvoto.iplumber.Utils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvoto.iplumber.Model.NotificationResponse;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Turns each push data message (type, pid, available_switch) into a NotificationResponse on
 * EventBus's default bus, where the search and favourites screens listen.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        EventBus.getDefault().post(new NotificationResponse("" + data.get("type"), "" + data.get("pid"),
                "" + data.get("available_switch")));
    }
}
