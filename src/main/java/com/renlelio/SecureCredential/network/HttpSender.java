/*
 * Performs one blocking request and response: it posts the model's JSON to serverUrl plus "/" plus
 * model.getMethod() and turns the outcome into an HttpRes. Transport failures and non-200 statuses
 * return an error code with no body. An answer that doesn't parse, or parses without a business
 * code, is thrown as SdkException instead. The connection is released in the finally block before
 * parsing begins, and the call blocks, so it belongs off Android's main thread.
 */
package com.renlelio.SecureCredential.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renlelio.SecureCredential.http.base.BaseModel;
import com.renlelio.SecureCredential.http.base.HttpRes;
import com.renlelio.SecureCredential.service.CredentialService;
import com.renlelio.SecureCredential.util.GetLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request to the secure credential service: POST of its JSON to serverUrl/interface, with
 * the service's time-out. An unreachable service answers errorCode -1, an HTTP error its status.
 */
public class HttpSender {
    private static final String TAG = "HttpSender";
    private static final Gson GSON = new Gson();

    public HttpRes send(Context context, BaseModel model, String serverUrl) throws SdkException {
        String answer;
        HttpURLConnection connection = null;
        try {
            // An empty or malformed serverUrl makes the URL constructor throw
            // MalformedURLException, which is an IOException, so it ends in the catch with
            // errorCode -1.
            connection = (HttpURLConnection) new URL(serverUrl + "/" + model.getMethod()).openConnection();
            // The static CredentialService.timeout bounds both the connect and each read; a value
            // of 0 would mean waiting forever.
            connection.setConnectTimeout(CredentialService.timeout);
            connection.setReadTimeout(CredentialService.timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(GSON.toJson(model).getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Only 200 counts as success: any other status, even 204, is returned as the error
            // code with a null body.
            if (status != HttpURLConnection.HTTP_OK) {
                GetLog.ShowLog(TAG, model.getMethod() + ": HTTP " + status, "E");
                return new HttpRes(status, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            answer = buffer.toString("UTF-8");
        } catch (IOException e) {
            GetLog.ShowLog(TAG, model.getMethod() + ": service unreachable: " + e.getMessage(), "E");
            return new HttpRes(-1, null);
        } finally {
            // This also runs on the early HTTP-error return and after an IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
        try {
            // Gson returns null for an empty answer, so an empty 200 response ends in the
            // SdkException below.
            HttpRes.Body body = GSON.fromJson(answer, HttpRes.Body.class);
            if (body == null || body.getBusinessCode() == null) {
                throw new SdkException("no business code in the answer to " + model.getMethod(), null);
            }
            // Error code 0 only says the exchange worked; the business code in the body can still
            // report a failure.
            return new HttpRes(0, body);
        } catch (JsonSyntaxException e) {
            throw new SdkException("unreadable answer to " + model.getMethod(), e);
        }
    }
}
