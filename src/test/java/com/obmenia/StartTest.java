/*
 * Checks the start request the application sends to the server, and what the SDK keeps from it.
 * The reply must fill BaseInfo's URLs and app id, write domain.ini and leave a DOMAIN_BACKUP
 * preference. When the reply is garbled or the server is gone, DoMain.check must report failure or
 * fall back to a cached domain. Each test waits on the shared Host server with Host.await. Tests
 * that alter the server or domains restore them in finally, because BaseInfo and BaseService are
 * static and outlive a test.
 */
package com.obmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmenia.example.Host;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The start job: the application comes up, fetches `update` and keeps what it says. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @Test
    public void startFetchesUpdateAndKeepsItsUrls() {
        Context app = RuntimeEnvironment.getApplication();
        String base = Host.server().baseUrl();
        // BaseInfo outlives a test's application; the file is this start's own.
        Host.await(() -> (base + "/html/kf.html").equals(BaseInfo.zxkf_url) && new File(app.getFilesDir(), "domain.ini").exists());
        // The first recorded request on the update route must carry do=update.
        assertEquals("update", Host.server().received("api:update").get(0).get("do"));
        assertEquals(base + "/html/privacy.html", BaseInfo.ysxy_url);
        assertEquals(base + "/html/xieyi.html", BaseInfo.argeement_url);
        assertEquals("1001", BaseInfo.gAppId);
        // The empty default makes this fail when no reply ever wrote a backup.
        assertFalse(((String) SPUtils.get(app, "DOMAIN_BACKUP", "")).isEmpty());
    }

    @Test
    public void aFailedUpdateTellsTheCallerThoughDomainsAreCached() {
        Host.await(() -> !Host.server().received("api:update").isEmpty()); // the start's own update is answered
        List<Boolean> heard = new ArrayList<>();
        // From here on the server answers this route with a reply the SDK cannot read, until
        // garble(null) undoes it.
        Host.server().garble("api:update");
        try {
            DoMain.check(RuntimeEnvironment.getApplication(), heard::add);
            Host.await(() -> !heard.isEmpty());
            // Exactly one false: the callback fires once and reports failure, even though domains
            // are cached.
            assertEquals(List.of(false), heard);
            List<String> faces = BaseService.getDOMAIN_FACES();
            Host.await(() -> BaseService.COMMON_DOMAIN_FACE.equals(faces.get(faces.size() - 1))); // its retries ran
        } finally {
            Host.server().garble(null);
            // BaseService's domain state is static, so it is reset with 0 here to keep it from
            // carrying into later tests.
            BaseService.resetDoMain(0);
        }
    }

    @Test
    public void withTheServerStoppedTheCachedDomainIsTried() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Port 0 lets the second server take any free port.
        StandInServer other = StandInServer.start(0);
        try {
            // The main server now offers only the second server's address as a face domain, so its
            // next update reply carries it.
            Host.server().setFaceDomains(Collections.singletonList(other.baseUrl()));
            int before = Host.server().received("api:update").size();
            DoMain.check(app);
            // A request count above the one taken before, together with a backup that contains the
            // new address, shows the new reply was processed and cached.
            Host.await(() -> Host.server().received("api:update").size() > before
                    && ((String) SPUtils.get(app, "DOMAIN_BACKUP", "")).contains(other.baseUrl()));
            // With the configured server gone, the next check can succeed only through the cached
            // domain.
            Host.stopServer();

            DoMain.check(app);
            Host.await(() -> !other.received("api:update").isEmpty());
            assertEquals(other.baseUrl(), BaseService.COMMON_DOMAIN_FACE);
            // A frequency of 1 means the retry used the cached domain without adding it to the
            // list a second time.
            assertEquals(1, Collections.frequency(BaseService.getDOMAIN_FACES(), other.baseUrl()));
        } finally {
            other.stop();
            // stopServer cleared the shared server, so this starts a fresh one on the configured
            // port for later tests.
            Host.server();
            BaseService.resetDoMain(0);
        }
    }
}
