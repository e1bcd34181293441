package serial.json;

import java.io.IOException;

import json.reflect.JsonTreeWriter;
import stream.JsonReader;
import stream.JsonToken;
import stream.JsonWriter;

/**
 * Converts Java objects to and from JSON.
 */
public abstract class TypeAdapter<T> {

    /**
     * Writes one JSON value (an array, object, string, number, boolean or null) for {@code value}.
     *
     * @param out the JSON writer.
     * @param value the Java object to write. May be null.
     */
    public abstract void write(JsonWriter out, T value) throws IOException;

    /**
     * Converts {@code value} to a JSON tree.
     *
     * @param value the Java object to convert. May be null.
     * @return the converted JSON tree.
     */
    public final JsonElement toJsonTree(T value) {
        // Writes into an in-memory tree. toJsonTree declares no IOException, so one is rethrown
        // unchecked as JsonIoException.
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            throw new JsonIoException(e);
        }
    }

    /**
     * Reads one JSON value (an array, object, string, number, boolean or null) and converts it to a
     * Java object. Returns the converted object.
     *
     * @return the converted Java object. May be null.
     */
    public abstract T read(JsonReader in) throws IOException;

    /**
     * Returns a wrapper of this adapter that reads a JSON null as {@code null} and writes a
     * {@code null} value as a JSON null, handing every other value to this adapter.
     */
    public final TypeAdapter<T> nullSafe() {
        // The wrapper delegates through TypeAdapter.this, so the wrapped adapter never receives a
        // null value or a JSON null token.
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    TypeAdapter.this.write(out, value);
                }
            }

            @Override
            public T read(JsonReader reader) throws IOException {
                // The null token must be consumed with nextNull so that the reader moves past it
                // before returning.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                return TypeAdapter.this.read(reader);
            }
        };
    }
}
