/*
 * Stands in for the server of the privacy-policy SDK com.ralsadex.faext (faext NetworkUtils, system
 * property faext.server.url). Mounted by StandInServer at "/privacy/".
 * GET  /privacy/whitelist -> {"whiteList":"<data key privacy.whiteList>"} (read by
 *      PrivacyPolicySDK.checkCountryWhiteList);
 * POST /privacy/submit    form fields pkg, app, country, device, resubmit, time: a user-data request,
 *      kept in memory (getRequests) -> {"code":0,"id":<n>}, or {"code":1,...} when pkg is missing.
 */
package com.zalvilor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PrivacyHandler implements HttpHandler {

    private final String whiteList;
    private final List<Map<String, String>> requests = new ArrayList<>();

    public PrivacyHandler(Properties data) {
        whiteList = data.getProperty("privacy.whiteList", "");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.endsWith("/whitelist") && "GET".equals(method)) {
            StandInServer.send(exchange, 200, "{\"whiteList\":" + StandInServer.quote(whiteList) + "}");
        } else if (path.endsWith("/submit") && "POST".equals(method)) {
            Map<String, String> fields = StandInServer.params(exchange);
            if (StandInServer.isEmpty(fields.get("pkg"))) {
                StandInServer.send(exchange, 200, "{\"code\":1,\"msg\":\"missing pkg\"}");
                return;
            }
            int id;
            synchronized (requests) {
                requests.add(fields);
                id = requests.size();
            }
            StandInServer.send(exchange, 200, "{\"code\":0,\"id\":" + id + "}");
        } else {
            StandInServer.send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
        }
    }

    /** The user-data requests kept so far, each a map of its form fields. */
    public List<Map<String, String>> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }
}
