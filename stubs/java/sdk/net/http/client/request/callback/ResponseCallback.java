// Stand-in for the signing library's HTTP client (package sdk.net.http): only the members this program calls.
// Requests run on OkHttp; this type receives their outcome.
package sdk.net.http.client.request.callback;

import okhttp3.Call;

/**
 * Told the outcome of a request: the body as text, or the failure.
 */
public abstract class ResponseCallback {

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(String response);
}
