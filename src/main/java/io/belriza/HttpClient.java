package io.belriza;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the SDK's requests to the environment's backend, with its certificate pinned.
 */
class HttpClient {
    static final String API_TOKEN_HEADER = "X-Api-Token";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Environment environment;
    private final OkHttpClient client;

    HttpClient(Environment environment) {
        this.environment = environment;
        final CertificatePinner.Builder pinner = new CertificatePinner.Builder();
        for (String domain : environment.getDomains()) {
            pinner.add(domain, environment.getPin());
        }
        this.client = new OkHttpClient.Builder().certificatePinner(pinner.build()).build();
    }

    /**
     * POSTs the JSON body with the API token and gives back the answer's body. An answer that is
     * not 2xx, or an I/O error, throws.
     */
    String post(Environment.Route route, String apiToken, JSONObject body) throws IOException {
        final Request request = new Request.Builder()
                .url(this.environment.getUrl(route))
                .header(API_TOKEN_HEADER, apiToken)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response response = this.client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url());
            }
            return response.body().string();
        }
    }

    void shutdown() {
        this.client.dispatcher().executorService().shutdown();
        this.client.connectionPool().evictAll();
    }
}
