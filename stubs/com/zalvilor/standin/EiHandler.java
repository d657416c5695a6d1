/*
 * Stands in for the EI device-id server that com.ralsadex.mibc's EIAccountManager calls
 * (BASE_URL, system property mibc.ei.base.url). Mounted by StandInServer at "/api/v1/deviceId/".
 * GET /api/v1/deviceId/get?si=..[&me=..&ad=..&se=..&mc=..&dto=..&pkg=..]&sign=..
 * The sign must equal SignUtils.sign over the other field values (sorted, joined with "|", SHA-256
 * lower-case hex); a bad or missing one is refused with 403. Otherwise it answers
 * {"code":0,"data":{"ei":"<32 hex>"}}, the ei derived from the fields and the data key "ei.salt",
 * so the same fields always get the same ei.
 */
package com.zalvilor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EiHandler implements HttpHandler {

    private final String salt;

    public EiHandler(Properties data) {
        salt = data.getProperty("ei.salt", "");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/get")) {
            StandInServer.send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        Map<String, String> fields = StandInServer.params(exchange);
        String sign = fields.remove("sign");
        String joined = join(new ArrayList<>(fields.values()));
        if (sign == null || !sign.equals(sha256(joined))) {
            StandInServer.send(exchange, 403, "{\"code\":403,\"msg\":\"bad sign\"}");
            return;
        }
        String ei = sha256(salt + "|" + joined).substring(0, 32);
        StandInServer.send(exchange, 200, "{\"code\":0,\"data\":{\"ei\":\"" + ei + "\"}}");
    }

    /** As SignUtils.sign joins them: sorted, separated by "|". */
    private static String join(List<String> values) {
        Collections.sort(values);
        return String.join("|", values);
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
