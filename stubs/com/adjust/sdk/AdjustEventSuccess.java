// Stand-in for Adjust's AdjustEventSuccess: a tracked event (plain fields, Gson-serialized by the caller).
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String eventToken;
    public String message;
    public String timestamp;
}
