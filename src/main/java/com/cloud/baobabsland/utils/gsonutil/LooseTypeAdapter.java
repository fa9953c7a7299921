package com.cloud.baobabsland.utils.gsonutil;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Reads a value whatever JSON type the server sent it as: a number may come as a string ("12"),
 * a boolean as a number or string, an empty string as no number. JSON null stays null. Writes
 * the value as its own JSON type.
 */
public abstract class LooseTypeAdapter<T> extends TypeAdapter<T> {

    /** Converts the text of a number, string or boolean; "" gives null. */
    protected abstract T fromText(String text);

    @Override
    public T read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
            return fromJsonText(JsonParser.parseReader(in).toString());
        }
        String text = token == JsonToken.BOOLEAN ? String.valueOf(in.nextBoolean()) : in.nextString();
        if (text.trim().isEmpty()) {
            return emptyText(text);
        }
        try {
            return fromText(text.trim());
        } catch (NumberFormatException | ArithmeticException e) {
            throw new JsonSyntaxException("not a number: " + text, e);
        }
    }

    /** An object or array where a plain value was expected; only a String can hold it. */
    protected T fromJsonText(String json) {
        throw new JsonSyntaxException("expected a plain value but was " + json);
    }

    protected T emptyText(String text) {
        return null;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else if (value instanceof Boolean) {
            out.value((Boolean) value);
        } else if (value instanceof Number) {
            out.value((Number) value);
        } else {
            out.value(value.toString());
        }
    }
}

/** Strings keep their text; numbers and booleans become their text, objects and arrays their JSON. */
class StringTypeAdapter extends LooseTypeAdapter<String> {
    @Override
    protected String fromText(String text) {
        return text;
    }

    @Override
    public String read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.STRING) {
            return in.nextString();
        }
        return super.read(in);
    }

    @Override
    protected String fromJsonText(String json) {
        return json;
    }

    @Override
    protected String emptyText(String text) {
        return text;
    }
}

/** true, "true" and any non-zero number are true. */
class BooleanTypeAdapter extends LooseTypeAdapter<Boolean> {
    @Override
    protected Boolean fromText(String text) {
        if ("true".equalsIgnoreCase(text)) return true;
        if ("false".equalsIgnoreCase(text)) return false;
        return new BigDecimal(text).signum() != 0;
    }
}

class IntegerTypeAdapter extends LooseTypeAdapter<Integer> {
    @Override
    protected Integer fromText(String text) {
        Integer bool = bool(text);
        return bool != null ? bool : new BigDecimal(text).intValueExact();
    }

    static Integer bool(String text) {
        return "true".equals(text) ? Integer.valueOf(1) : "false".equals(text) ? Integer.valueOf(0) : null;
    }
}

class LongTypeAdapter extends LooseTypeAdapter<Long> {
    @Override
    protected Long fromText(String text) {
        Integer bool = IntegerTypeAdapter.bool(text);
        return bool != null ? Long.valueOf(bool) : new BigDecimal(text).longValueExact();
    }
}

class FloatTypeAdapter extends LooseTypeAdapter<Float> {
    @Override
    protected Float fromText(String text) {
        return Float.parseFloat(text);
    }
}

class DoubleTypeAdapter extends LooseTypeAdapter<Double> {
    @Override
    protected Double fromText(String text) {
        return Double.parseDouble(text);
    }
}

class BigDecimalTypeAdapter extends LooseTypeAdapter<BigDecimal> {
    @Override
    protected BigDecimal fromText(String text) {
        return new BigDecimal(text);
    }
}
