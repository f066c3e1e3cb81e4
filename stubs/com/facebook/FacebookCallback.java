// Stand-in for Facebook SDK's FacebookCallback: how a Facebook flow ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
