/*
 * Checks that the game starts with MainActivity.Get returning the started activity and a MainAgent
 * channel agent whose AgentId is "dn5", and that the back key finishes the activity.
 */
package com.selvatia.artol;

import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void appStartsWithItsChannelAgent() throws Exception {
        MainActivity activity = startGame();
        assertSame(activity, MainActivity.Get());
        assertTrue(Accessor.Singleton() instanceof MainAgent);
        assertEquals("dn5", Accessor.Singleton().AgentId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyEndsTheGame() throws Exception {
        MainActivity activity = startGame();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
