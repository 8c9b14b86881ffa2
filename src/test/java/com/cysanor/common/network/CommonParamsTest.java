/*
 * Builds five URLs of different shapes through UrlManager and checks how the common parameters are
 * joined to each one. Each URL must have a single '?', no empty parameter from '?&', '&&' or a
 * trailing '&', and the app name URL-encoded as UTF-8. The last three asserts pin where the params
 * sit relative to each URL's own query.
 */
package com.cysanor.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.network.UrlManager;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J1: the common params join every shape of URL the app builds, URL-encoded.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest {

    @Test
    public void paramsJoinEveryUrlShapeEncoded() throws Exception {
        String[] urls = {UrlManager.getFeedBack(), UrlManager.getFastRegister(), UrlManager.getUserInfoUrl(),
                UrlManager.getUserHelpUrl(), UrlManager.getChapterContentUrl("7", "1").first};
        // The expected value is encoded the same way, so an app name with spaces or non-ASCII
        // characters must appear percent-encoded in every URL.
        String appName = "appname=" + URLEncoder.encode(GlobalApp.getInstance().getAppName(), "UTF-8");
        for (String url : urls) {
            assertEquals(url, url.indexOf('?'), url.lastIndexOf('?'));
            assertFalse(url, url.contains("?&") || url.contains("&&") || url.endsWith("&"));
            assertTrue(url, url.contains(appName) && url.contains("pkgname=com.mmole.mfxsqb"));
        }
        assertTrue(urls[1].contains("?pckName=com.mmole.mfxsqb&version="));
        assertTrue(urls[3].endsWith("&platform=android"));
        assertTrue(urls[4].endsWith("&bid=7&id=1"));
    }
}
