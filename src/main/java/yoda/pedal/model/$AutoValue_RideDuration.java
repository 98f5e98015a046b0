/*
 * Keeps a RideDuration's header and value as immutable fields and compares instances by those two
 * strings, with null equal only to null. The nested adapter reads JSON into an
 * AutoValue_RideDuration through its constructor. It writes any RideDuration back out through the
 * getters, so both directions use the same two names.
 */
package yoda.pedal.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The value class behind {@link RideDuration} (as AutoValue generates it): the two fields, their
 * getters, equals/hashCode/toString, and the Gson adapter of {@link RideDuration#typeAdapter}.
 */
abstract class $AutoValue_RideDuration extends RideDuration {

    private final String header;
    private final String value;

    $AutoValue_RideDuration(String header, String value) {
        this.header = header;
        this.value = value;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "RideDuration{header=" + header + ", value=" + value + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The check is instanceof RideDuration rather than this class, so any implementation with
        // equal getters counts as equal.
        if (!(o instanceof RideDuration)) {
            return false;
        }
        RideDuration that = (RideDuration) o;
        // Each field is compared null-safely: a null field matches only a null getter result, and
        // otherwise String.equals decides.
        return (header == null ? that.getHeader() == null : header.equals(that.getHeader()))
                && (value == null ? that.getValue() == null : value.equals(that.getValue()));
    }

    @Override
    public int hashCode() {
        // The fields are mixed with the constant 1000003: start with it, XOR in the header hash,
        // multiply, then XOR in the value hash, with 0 for a null field. The multiplication can
        // overflow int and wraps silently. Equal objects still hash equally because only these two
        // fields are used.
        int h = 1000003;
        h ^= header == null ? 0 : header.hashCode();
        h *= 1000003;
        h ^= value == null ? 0 : value.hashCode();
        return h;
    }

    /** Reads and writes {"header": ..., "value": ...}; unknown names are skipped. */
    public static final class GsonTypeAdapter extends TypeAdapter<RideDuration> {

        public GsonTypeAdapter(Gson gson) {
        }

        @Override
        public void write(JsonWriter out, RideDuration object) throws IOException {
            // A null RideDuration becomes JSON null instead of an empty object.
            if (object == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("header").value(object.getHeader());
            out.name("value").value(object.getValue());
            out.endObject();
        }

        @Override
        public RideDuration read(JsonReader in) throws IOException {
            // A JSON null in place of the object reads back as a null RideDuration.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String header = null;
            String value = null;
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A member whose value is null is consumed and ignored, so that field stays null,
                // just as when the name is absent.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                // A repeated name overwrites the earlier value, so the last occurrence wins.
                switch (name) {
                    case "header":
                        // nextString also accepts a JSON number and returns its text; an object or
                        // array here throws IllegalStateException.
                        header = in.nextString();
                        break;
                    case "value":
                        value = in.nextString();
                        break;
                    default:
                        in.skipValue();
                }
            }
            in.endObject();
            // Either field may still be null when its name was missing; nothing here rejects an
            // incomplete object.
            return new AutoValue_RideDuration(header, value);
        }
    }
}
