// Stand-in for Adjust's AdjustEventFailure: an event that was not tracked (plain fields, Gson-serialized by the caller).
package com.adjust.sdk;

public class AdjustEventFailure {
    public String eventToken;
    public String message;
    public String timestamp;
}
