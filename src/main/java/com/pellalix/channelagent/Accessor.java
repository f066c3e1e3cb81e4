package com.pellalix.channelagent;

import android.os.Bundle;

import com.pellalix.MainActivity;

/**
 * Base of every channel agent: the game calls the agent in use through Singleton(), and the agent
 * answers a login through LoginCallBack.
 */
public abstract class Accessor {

    private static Accessor instance;
    private static LoginListener loginListener;

    public interface LoginListener {
        void OnLogin(LoginData loginData);
    }

    protected Accessor() {
        instance = this;
    }

    public static Accessor Singleton() {
        return instance;
    }

    /**
     * The game side's listener for logins.
     */
    public static void SetLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void OnBehaviourTrigger(String behaviour) {
    }

    public abstract boolean SDKHasUpdateVoid();

    public abstract void Init();

    public abstract void Login();

    public abstract void Logout();

    public abstract void Charge(String currencyId, String currencyName, int currencyAmount);

    public abstract void Pay(PayRequest req);

    public abstract void OnUserInfoGet(UserInfo userInfo);

    public abstract String AgentId();

    /**
     * Back key; true when the agent handled it.
     */
    protected boolean onExitPressed() {
        return true;
    }

    public boolean BackPressed() {
        return onExitPressed();
    }

    public void LoginCallBack(LoginData loginData) {
        if (loginListener != null) {
            loginListener.OnLogin(loginData);
        }
    }

    /**
     * Ends the game.
     */
    public void doExit() {
        MainActivity.Get().finish();
    }
}
