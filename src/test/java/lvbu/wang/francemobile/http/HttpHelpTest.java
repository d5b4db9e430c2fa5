/*
 * Exercises HttpHelp.getData, checkSource and source2Message on the app-update route. getData
 * returns either the response body or one of the JsonMessage words for a failure. checkSource
 * tells the two apart, and source2Message turns a word into its string resource. One test runs
 * with nothing listening. The other starts StandInServer on port 80, and tearDown stops it after
 * each test.
 */
package lvbu.wang.francemobile.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.AppVersionBean;
import lvbu.wang.francemobile.bean.JsonMessage;
import lvbu.wang.francemobile.constants.RouteConstant;
import lvbu.wang.francemobile.engine.ServerConfig;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Builds the update-check form from the device, the build kind, the current version code
     * 40007, the language and the given sign. A sign other than Quick.sign() lets a test provoke a
     * refusal.
     */
    private static Map<String, Object> updateParams(String sign) {
        Map<String, Object> map = new HashMap<>();
        map.put("device", "android");
        map.put("kind", Quick.codeName());
        map.put("verCodeCurrent", 40007);
        map.put("language", "en");
        map.put("sign", sign);
        return map;
    }

    @Test
    public void nothingListeningGivesTheIoErrorWord() {
        // No server is started here, so the request cannot connect and getData returns the
        // JsonMessage.IOError word instead of throwing.
        String source = HttpHelp.getData(RouteConstant.API_APP_GET_UPDATE_APP, updateParams(Quick.sign()), false, app);
        assertEquals(JsonMessage.IOError, source);
        assertFalse(HttpHelp.checkSource(source));
        assertEquals(app.getString(R.string.toast_comm_ioError), HttpHelp.source2Message(app, source));
    }

    @Test
    public void bodiesPassRefusalsBecomeWords() throws Exception {
        // Pins ServerConfig.mode to RELEASE, the mode under which this test expects its requests
        // to reach StandInServer on port 80.
        assertEquals(ServerConfig.Mode.RELEASE, ServerConfig.mode);
        StandInServer.start(80);
        String source = HttpHelp.getData(RouteConstant.API_APP_GET_UPDATE_APP, updateParams(Quick.sign()), false, app);
        assertTrue(source, HttpHelp.checkSource(source));
        // The body parses as the update record, whose verCode 40008 is one above the 40007 sent.
        assertEquals(40008, new Gson().fromJson(source, AppVersionBean.class).getVerCode());

        // A wrong sign is refused, and getData reports that as JsonMessage.ResponseWrong. An
        // unknown route yields JsonMessage.HttpNotFound.
        String refused = HttpHelp.getData(RouteConstant.API_APP_GET_UPDATE_APP, updateParams("wrong"), false, app);
        assertEquals(JsonMessage.ResponseWrong, refused);
        assertEquals(app.getString(R.string.http_responseWrong), HttpHelp.source2Message(app, refused));
        assertEquals(JsonMessage.HttpNotFound, HttpHelp.getData("api/no/such_route", updateParams(Quick.sign()), false, app));
        // An empty body is not accepted as a valid source either.
        assertFalse(HttpHelp.checkSource(""));
    }
}
