/*
 * Wraps one JSON claim value as a token provider: getToken returns the element's i() when v()
 * holds, and null otherwise.
 */
package app.auth.jwt;

import serial.json.JsonElement;

class JsonStringTokenProvider extends NullTokenProvider {
    private final JsonElement jsonValue;

    JsonStringTokenProvider(JsonElement jsonElement) {
        this.jsonValue = jsonElement;
    }

    @Override
    public String getToken() {
        if (!this.jsonValue.v()) {
            return null;
        }
        return this.jsonValue.i();
    }
}
