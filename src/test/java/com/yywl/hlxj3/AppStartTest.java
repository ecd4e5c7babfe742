/*
 * Launches the main activity with no prepared answers and checks that the lobby and loading views
 * exist and that startup still posted the login request, whose JSON body carries version 1.0.1.
 */
package com.yywl.hlxj3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;

import okhttp3.mockwebserver.RecordedRequest;

public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsTheLobbyAndLogsIn() {
        AppActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.main));
        assertNotNull(activity.findViewById(R.id.loading_parent));
        RecordedRequest login = request("/api.php?act=yykj_login_android");
        assertNotNull(login);
        assertEquals("1.0.1", JSON.parseObject(login.getBody().readUtf8()).getString("version"));
    }
}
