/*
 * Performs the agent's HTTP traffic: GET, JSON POST and form POST through Apache HttpClient, and
 * file downloads through HttpURLConnection. Every request carries the same identity headers, taken
 * from GlobalSingleton and GreedyGameAgent, with absent values skipped. URLs built elsewhere, such
 * as those from GreedyAPI, have spaces turned into %20 before parsing. Downloads report through
 * FileDownloadInterface, skip files already stored with the reported length, and remove a partial
 * file when the byte count disagrees with the reported length.
 */
package com.greedygame.android.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.exceptions.FileCorruptException;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;

public class NetworkHandler {

    /**
     * Callback for download; in the shown paths progress is only called with 1.0f, and onDone
     * marks a finished or unchanged file but is not called after an error status.
     */
    public interface FileDownloadInterface
    {
        void progress(float percentage);

        void onDone();
    }

    private String APP_VERISON = "appv";
    private String SDK_VERISON = "sdkv";
    private String ANDROID_ID5 = "ai5";
    private String ANDROID_ID = "ai";
    private String DEVICE_ID = "deviceid";
    private String UU_ID = "uuid";
    private String ADVERTISER_ID = "advid";
    private String GAME_ENGINE = "game-engine";
    private String DEBUG = "debug";
    /**
     * Both are read from the singleton when the handler is constructed, so the singleton must
     * already hold its context by then; a context set on the singleton later isn't seen by this
     * handler.
     */
    private Context context = GlobalSingleton.getInstance().getContext();
    private GlobalSingleton ggGlobals = GlobalSingleton.getInstance();

    /**
     * Adds one header per non-null value, using the same short keys as the download request
     * properties so both transports identify the device alike; debug mode adds debug: 1.
     */
    private void setGreedyHeader(HttpRequestBase request)
    {
        if (ggGlobals.getDeviceOrAndroidMd5ID() != null)
            request.addHeader(ANDROID_ID5, ggGlobals.getDeviceOrAndroidMd5ID());

        if (ggGlobals.getAndroidID() != null)
            request.addHeader(ANDROID_ID, ggGlobals.getAndroidID());

        if (ggGlobals.getDeviceID() != null)
            request.addHeader(DEVICE_ID, ggGlobals.getDeviceID());

        if (ggGlobals.getUUID() != null)
            request.addHeader(UU_ID, ggGlobals.getUUID());

        if (ggGlobals.getVersion() != null)
            request.addHeader(SDK_VERISON, ggGlobals.getVersion());

        if (getAppVerison() != null)
            request.addHeader(APP_VERISON, getAppVerison());

        if (GreedyGameAgent.GameEngine != null)
            request.addHeader(GAME_ENGINE, GreedyGameAgent.GameEngine);

        if (GreedyGameAgent.Debug)
            request.addHeader(DEBUG, "1");
    }

    /**
     * Returns versionCode and versionName joined by a colon, e.g. code 12 and name 1.2 give
     * "12:1.2", and a null name gives "12:null"; returns null when the package lookup throws
     * NameNotFoundException.
     */
    private String getAppVerison() {

        int version_code = -1;
        String version_name = null;
        String r = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version_code = pInfo.versionCode;
            version_name = pInfo.versionName;
            r = version_code + ":" + version_name;
        } catch (PackageManager.NameNotFoundException e1) {
            Utilities.LogE("finding app build", e1);
        }
        return r;
    }

    /**
     * Each call makes a new DefaultHttpClient and returns the raw response, leaving the entity for
     * the caller to read; the user agent is the platform's http.agent property.
     */
    public HttpResponse get(String url) throws ClientProtocolException, IOException, URISyntaxException {

        HttpResponse response;
        HttpGet request = new HttpGet();
        request.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
        //Added Support for %20 in the absolte url

        url = url.replace(" ", "%20");

        // Only spaces are escaped; any other character illegal in a URI makes the URI constructor
        // throw URISyntaxException.
        URI website = new URI(url);
        request.setURI(website);
        setGreedyHeader(request);

        HttpClient httpclient = new DefaultHttpClient();
        response = httpclient.execute(request);

        return response;
    }

    public HttpResponse postJSON(String url, JSONObject value)
            throws URISyntaxException, ClientProtocolException, IOException {

        HttpResponse response;
        HttpPost request = new HttpPost();
        request.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));

        url = url.replace(" ", "%20");

        URI website = new URI(url);
        request.setURI(website);
        setGreedyHeader(request);

        // The body is the JSON object's text as UTF-8, with Accept and Content-type both set to
        // JSON.
        StringEntity se = new StringEntity(value.toString(), "UTF-8");
        request.setEntity(se);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");

        HttpClient httpclient = new DefaultHttpClient();
        response = httpclient.execute(request);
        return response;

    }

    /**
     * Timestamp and retry count go in the query, and the pairs in value go in a form-encoded body.
     * Example: url x/events, ts 1000 and retry 2 give x/events?ts=1000&retry=2, while retry 0
     * gives x/events?ts=1000. No User-Agent is set here, unlike get and postJSON.
     */
    public HttpResponse post(String url, List<NameValuePair> value, long timeStamp, int retryCount)
            throws ClientProtocolException, IOException, URISyntaxException {

        HttpResponse response;
        HttpPost request = new HttpPost();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        url = url.replace(" ", "%20");

        // Adds ? so the encoded pairs can be appended directly; a url already ending in ? gets no
        // extra one.
        if (!url.endsWith("?")) {
            url += "?";
        }

        params.add(new BasicNameValuePair("ts", String.valueOf(timeStamp)));
        if (retryCount > 0) {
            params.add(new BasicNameValuePair("retry", String.valueOf(retryCount)));
        }

        String paramString = URLEncodedUtils.format(params, "utf-8");
        url += paramString;

        URI website = new URI(url);
        request.setURI(website);
        setGreedyHeader(request);

        if (value != null)
            request.setEntity(new UrlEncodedFormEntity(value));

        HttpClient httpclient = new DefaultHttpClient();
        response = httpclient.execute(request);
        return response;
    }

    /**
     * Returns the HTTP status: 204 means unchanged and calls onDone, while 400 or above returns at
     * once with progress 1.0f and no file written. Otherwise the body goes to out, unless out
     * already exists with exactly the reported length, in which case nothing is read. A mismatch
     * between bytes read and a reported length deletes the file and throws FileCorruptException.
     */
    public int download(String url, String out, FileDownloadInterface fileDownloadInterface) throws IOException, FileCorruptException {
        url = url.replace(" ", "%20");
        URL website = new URL(url);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) website.openConnection();

            // Same headers as setGreedyHeader, set as request properties because this path uses
            // HttpURLConnection.
            if (ggGlobals.getAndroidID() != null)
                connection.addRequestProperty(ANDROID_ID, ggGlobals.getAndroidID());
            if (ggGlobals.getDeviceID() != null)
                connection.addRequestProperty(DEVICE_ID, ggGlobals.getDeviceID());
            if (ggGlobals.getUUID() != null)
                connection.addRequestProperty(UU_ID, ggGlobals.getUUID());
            if (ggGlobals.getDeviceOrAndroidMd5ID() != null)
                connection.addRequestProperty(ANDROID_ID5,
                        ggGlobals.getDeviceOrAndroidMd5ID());
            if (ggGlobals.getVersion() != null)
                connection.addRequestProperty(SDK_VERISON,
                        ggGlobals.getVersion());
            if (getAppVerison() != null)
                connection.addRequestProperty(APP_VERISON, getAppVerison());
            if (GreedyGameAgent.GameEngine != null) {
                connection.addRequestProperty(GAME_ENGINE, GreedyGameAgent.GameEngine);
            }
            if (GreedyGameAgent.Debug)
                connection.addRequestProperty(DEBUG, "1");

            connection.setInstanceFollowRedirects(true);
            connection.connect();

            int statusCode = connection.getResponseCode();
            Utilities.LogI(String.format("[5.0] status = %d from url = %s", statusCode, url));

            if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                Utilities.LogI("[5.1] File doesn't change no need to download.");
                connection.disconnect();

                if (fileDownloadInterface != null) {
                    fileDownloadInterface.onDone();
                }
                return statusCode;
            } else if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                Utilities.LogI("[5.2] Error greater than 400.");
                if (fileDownloadInterface != null) {
                    fileDownloadInterface.progress(1.0f);
                }
                connection.disconnect();
                return statusCode;
            }

            // getContentLength gives -1 when the server reports no length, and also when the
            // length exceeds Integer.MAX_VALUE.
            long acceptedFileLength = connection.getContentLength();

            in = connection.getInputStream();

            byte tmp[] = new byte[4096];

            long total_downloaded = 0;

            File outFile = new File(out);

            // An existing file with the reported length is kept as is
            if (outFile.exists() == true) {
                // A stored file whose length differs is deleted and downloaded again; this
                // includes any stored file when the length is unknown (-1).
                total_downloaded = outFile.length();

                if (acceptedFileLength == total_downloaded) {
                    if (fileDownloadInterface != null) {
                        fileDownloadInterface.progress(1.0f);
                        fileDownloadInterface.onDone();
                    }
                    connection.disconnect();
                    Utilities.LogI(String.format("[5.3] Already present to [%s] of length %d", out, acceptedFileLength));

                    return statusCode;
                } else {
                    outFile.delete();
                }
            }

            // Counting restarts at zero because the earlier value held the old file's length.
            output = new FileOutputStream(outFile);
            total_downloaded = 0;

            Utilities.LogI(String.format("[5.3] Saving to [%s] of length %d", out, acceptedFileLength));
            while (true) {
                int byte_count = in.read(tmp);

                if (byte_count == -1) {
                    // A chunked answer reports no length (-1), so only a reported length is checked.
                    if (acceptedFileLength != -1 && acceptedFileLength != total_downloaded) {
                        FileCorruptException fileCorruptException = new FileCorruptException(
                                "[5.4] acceptedFileLength and total_downloaded mismatched!. Might be corrupt.");
                        Utilities.LogE("[5.5] acceptedFileLength and total_downloaded mismatched!. Might be corrupt.", fileCorruptException);
                        // The partial file is deleted while the stream is still open; the stream
                        // itself is closed in finally.
                        output.flush();
                        if (outFile.delete()) {
                            Utilities.LogI("[5.6] File has been deleted successfully.");
                        }
                        throw fileCorruptException;
                    } else {
                        if (fileDownloadInterface != null) {
                            fileDownloadInterface.onDone();
                        }
                        break;
                    }
                }

                total_downloaded += byte_count;
                output.write(tmp, 0, byte_count);
            }
            return statusCode;
        } finally {
            // Runs on every exit, including the early returns and the thrown FileCorruptException;
            // output is closed before input, and the connection is disconnected afterwards.
            try {
                if (output != null)
                    output.close();
                if (in != null)
                    in.close();
            } catch (IOException ex) {
                throw ex;
            }

            if (connection != null)
                connection.disconnect();
        }
    }
}
