package com.pellalix;

import android.app.Activity;
import android.os.Bundle;

import com.pellalix.channelagent.Accessor;
import com.selvatia.artol.MainAgent;

/**
 * The game's launcher activity: it creates the channel agent and hands it the back key.
 */
public class MainActivity extends Activity {

    private static MainActivity instance;

    public static MainActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The agent must exist before the game calls Login().
        new MainAgent().onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        Accessor.Singleton().BackPressed();
    }
}
