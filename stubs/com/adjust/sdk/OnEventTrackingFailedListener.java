// Stand-in for Adjust's OnEventTrackingFailedListener: told of each event that could not be tracked.
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
