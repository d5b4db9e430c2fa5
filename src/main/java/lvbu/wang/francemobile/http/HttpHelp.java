package lvbu.wang.francemobile.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.JsonMessage;
import lvbu.wang.francemobile.engine.ServerConfig;
import lvbu.wang.francemobile.ping.utils.L;

/**
 * GET requests to the app's server. A failed request gives one of the JsonMessage words instead
 * of a body.
 */
public class HttpHelp {
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * @param route    path below the server root, e.g. RouteConstant.API_APP_GET_UPDATE_APP
     * @param params   query parameters, URL-encoded here
     * @param testRoot true to ask the test server (ServerConfig.getWsRootTest()) instead of the
     *                 one of the current mode
     * @return the answer's body, or JsonMessage.MalfError, ProtocolError, IOError (no connection,
     * time-out), HttpNotFound (404), ResponseWrong (another non-200 answer) or Error
     */
    public static String getData(String route, Map<String, Object> params, boolean testRoot, Context context) {
        String root = testRoot ? ServerConfig.getWsRootTest() : ServerConfig.getWsServerRoot();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(root + route + query(params));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return JsonMessage.HttpNotFound;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return JsonMessage.ResponseWrong;
            }
            return read(connection.getInputStream());
        } catch (MalformedURLException e) {
            return JsonMessage.MalfError;
        } catch (ProtocolException e) {
            return JsonMessage.ProtocolError;
        } catch (IOException e) {
            return JsonMessage.IOError;
        } catch (Exception e) {
            return JsonMessage.Error;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return true when source is a body: not empty and none of getData's failure words
     */
    public static boolean checkSource(String source) {
        return source != null && !source.isEmpty()
                && !source.equals(JsonMessage.MalfError)
                && !source.equals(JsonMessage.ProtocolError)
                && !source.equals(JsonMessage.IOError)
                && !source.equals(JsonMessage.HttpNotFound)
                && !source.equals(JsonMessage.ResponseWrong)
                && !source.equals(JsonMessage.Error);
    }

    /**
     * @return the user's text for a failure word of getData (an empty source means no answer)
     */
    public static String source2Message(Context context, String source) {
        int res;
        if (JsonMessage.MalfError.equals(source)) {
            res = R.string.http_malfError;
        } else if (JsonMessage.ProtocolError.equals(source)) {
            res = R.string.http_protocolError;
        } else if (JsonMessage.IOError.equals(source)) {
            res = R.string.toast_comm_ioError;
        } else if (JsonMessage.HttpNotFound.equals(source)) {
            res = R.string.http_notFound;
        } else if (JsonMessage.ResponseWrong.equals(source)) {
            res = R.string.http_responseWrong;
        } else if (source == null || source.isEmpty()) {
            res = R.string.http_noAnswer;
        } else {
            res = R.string.http_error;
        }
        return context.getString(res);
    }

    /**
     * What download reports while it saves a file.
     */
    public interface DownloadListener {
        /** The file's size in bytes (-1 when the server does not say), before the first byte. */
        void onStart(long size);

        /** The bytes saved so far. */
        void onProgress(long done);
    }

    /**
     * Saves the URL's bytes into the file.
     *
     * @return true when the whole file arrived
     */
    public static boolean download(String url, File file, DownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = connection.getContentLength();
            listener.onStart(total);
            long read = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    listener.onProgress(read);
                }
            }
            return total < 0 || read == total;
        } catch (Exception e) {
            L.e("HttpHelp", "download failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String query(Map<String, Object> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.append(builder.length() == 0 ? '?' : '&');
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            builder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
