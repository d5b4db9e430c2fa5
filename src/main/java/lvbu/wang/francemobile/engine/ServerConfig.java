/*
 * Chooses the server base URLs from a mode that is read once, when the class loads, from the app
 * metadata value named server_mode. Enum valueOf throws unless that value exactly matches DEBUG,
 * TEST or RELEASE.
 */
package lvbu.wang.francemobile.engine;

import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.utils.MetaDataUtils;

public class ServerConfig {
    public static Mode mode = Mode.valueOf(MetaDataUtils.getMetaValue(App.getInstance(),"server_mode"));  //启动参数(三种模式)//

    public enum Mode {
        DEBUG, TEST, RELEASE
    }

    /**
     * DEBUG and TEST each get their own host, and any other mode falls through to the production
     * root.
     */
    public static String getWsServerRoot() {
        if (mode == Mode.DEBUG) {
            return "http://wsbt.devsite.example/";
        } else if (mode == Mode.TEST){
            return "http://wsbt.testsite.example/";
        } else {
            return "http://wsbt.prodsite.example/";
        }
    }

    /**
     * Returns the test root whatever the current mode is.
     */
    public static String getWsRootTest() {
        return "http://wsbt.testsite.example/";
    }

    public static String getCDNServerRoot() {
        if (mode == Mode.DEBUG) {
            return "http://cdn.devsite.example/";
        } else if (mode == Mode.TEST){
            return "";
        } else {
            return "http://cdn.testsite.example/";
        }
    }
}
