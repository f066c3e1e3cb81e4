package com.pellalix.nativeaccess.LocalNotification;

import java.io.Serializable;

/**
 * One local notification; type is "once", "test", "everyDay" or "everyWeek", timestamp in ms.
 */
public class MyData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String body;
    public String type;
    public long timestamp;
    public String pacageName;

    public MyData(String title, String body, String type, long timestamp, String pacageName) {
        this.title = title;
        this.body = body;
        this.type = type;
        this.timestamp = timestamp;
        this.pacageName = pacageName;
    }
}
