package com.elnoren.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class OpenShareActivityTest {
    private HttpServer server;
    /**
     * Holds the query string of the last lookup, so a test can check which link parameters were
     * forwarded.
     */
    private String query;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/apis/other/getUrlParas.jspx", ex -> {
            query = ex.getRequestURI().getQuery();
            ex.sendResponseHeaders(200, body.length());
            ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
        server.start();
    }

    private OpenShareActivity open() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/s?id=42"));
        OpenShareActivity activity = Robolectric.buildActivity(OpenShareActivity.class, link).setup().get();
        // Polls up to 200 times at 25 ms (about 5 s), idling the main looper each time so
        // callbacks posted by the background request can run.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void resolvedLinkOpensOriginal() throws Exception {
        // The paras value carries spaces on both sides, and the started activity's link is
        // expected without them. The server must also have seen id=42 from the shared link.
        serve("{\"result\":\"1\",\"msg\":{\"paras\":\" http://origin.example/page?x=1 \"}}");
        assertEquals("http://origin.example/page?x=1", shadowOf(open()).getNextStartedActivity().getDataString());
        assertEquals("id=42", query);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedOrUnreachableLinkShowsNotice() throws Exception {
        // A result of "0" counts as refused. After that, the server is stopped so the second open
        // meets an unreachable host. Both paths are expected to show the same notice, which gives
        // two toasts in all.
        serve("{\"result\":\"0\"}");
        assertNull(shadowOf(open()).getNextStartedActivity());
        assertEquals("无法打开分享的链接", ShadowToast.getTextOfLatestToast());
        server.stop(0);
        server = null;
        assertNull(shadowOf(open()).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
