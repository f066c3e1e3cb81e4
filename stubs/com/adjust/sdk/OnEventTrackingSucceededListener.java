// Stand-in for Adjust's OnEventTrackingSucceededListener: told of each tracked event.
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
