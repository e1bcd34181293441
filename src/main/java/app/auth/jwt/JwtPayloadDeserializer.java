/*
 * Turns a JSON element into a JwtPayload. deserialize rejects an element for which o() holds or
 * u() fails, then reads the registered claims iss, sub, exp, nbf, iat, jti and aud through the
 * three private helpers. Every entry from payload.x() is also wrapped in a JsonStringTokenProvider
 * keyed by its name, registered claims included. Each helper checks z(key) first, so a key failing
 * that check gives null for strings and dates and an empty list for aud.
 */
package app.auth.jwt;

import json.JsonArray;
import json.JsonDeserializationContext;
import json.JsonDeserializer;
import serial.json.JsonElement;
import json.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class JwtPayloadDeserializer implements JsonDeserializer<JwtPayload> {
    // Reads a claim holding seconds since the epoch
    private Date parseDate(JsonObject jsonObject, String key) {
        if (!jsonObject.z(key)) {
            return null;
        }
        // The 1000L factor turns seconds into the milliseconds Date takes and keeps the product in
        // long arithmetic; for example, 90 becomes 90000 ms.
        return new Date(jsonObject.y(key).g() * 1000L);
    }

    private String parseString(JsonObject jsonObject, String key) {
        if (!jsonObject.z(key)) {
            return null;
        }
        return jsonObject.y(key).i();
    }

    // Accepts either a single string or an array of strings
    private List<String> parseStringList(JsonObject jsonObject, String key) {
        // This immutable empty list is returned unchanged when the key fails z(key), so callers
        // never receive null for aud.
        List<String> list = Collections.emptyList();
        if (jsonObject.z(key)) {
            JsonElement element = jsonObject.y(key);
            if (element.k()) {
                JsonArray array = element.a();
                list = new ArrayList<>(array.size());
                for (int i = 0; i < array.size(); i++) {
                    list.add(array.x(i).i());
                }
            } else {
                // A lone value becomes a one-item immutable list, so a single string and a
                // one-element array give the same result.
                list = Collections.singletonList(element.i());
            }
        }
        return list;
    }

    @Override
    public JwtPayload deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // Malformed payloads fail with the unchecked TokenParseException rather than returning a
        // partial payload.
        if (jsonElement.o() || !jsonElement.u()) {
            throw new TokenParseException("The token's payload had an invalid JSON format.");
        }
        JsonObject payload = jsonElement.c();
        String issuer = parseString(payload, "iss");
        String subject = parseString(payload, "sub");
        Date expiresAt = parseDate(payload, "exp");
        Date notBefore = parseDate(payload, "nbf");
        Date issuedAt = parseDate(payload, "iat");
        String id = parseString(payload, "jti");
        List<String> audience = parseStringList(payload, "aud");
        // Raw map, so its value type is unchecked; the loop fills it with one provider per payload
        // entry.
        HashMap claims = new HashMap();
        for (Map.Entry<String, JsonElement> entry : payload.x()) {
            claims.put(entry.getKey(), new JsonStringTokenProvider(entry.getValue()));
        }
        return new JwtPayload(issuer, subject, expiresAt, notBefore, issuedAt, id, audience, claims);
    }
}
