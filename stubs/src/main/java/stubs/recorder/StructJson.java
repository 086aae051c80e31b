// Stand-in for the vendor SDK's configuration packing: turns the SDK's structs into the JSON text a
// device exchanges (PacketData, GetNewDevConfig) and fills structs back from it (ParseData,
// SetNewDevConfig). byte[] and char[] fields travel as strings (up to the first NUL); arrays of
// structs drop their unused tail. Reading fills the caller's pre-allocated arrays in place.
package stubs.recorder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

/**
 * Walks public non-static fields by reflection: write turns a value tree into Gson elements,
 * treating only classes whose name starts with com.company. as structs and any other object as
 * JSON null, and read visits just the target's fields that the JSON object names, letting convert
 * build each value while reusing the target's existing byte[], char[], array and struct instances
 * where they are large enough. A string read into a byte[] or char[] is cut to leave room for a
 * trailing NUL, and primitive, byte[] and struct slots past the end of a JSON array are reset to
 * zero or to a fresh struct's values. copy and clone are write followed by read, so they carry
 * only what the JSON form holds.
 */
public final class StructJson {

    private StructJson() {
    }

    public static String toJson(Object struct) {
        return write(struct).toString();
    }

    /** Fills target from JSON text; false when the text is not a JSON object. */
    public static boolean fromJson(String json, Object target) {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (!e.isJsonObject()) return false;
            read(e.getAsJsonObject(), target);
            return true;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /** Copies every field of source into target (same class), filling arrays in place. */
    public static void copy(Object source, Object target) {
        read(write(source).getAsJsonObject(), target);
    }

    public static <T> T clone(T struct) {
        try {
            @SuppressWarnings("unchecked")
            T copy = (T) struct.getClass().getDeclaredConstructor().newInstance();
            copy(struct, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement write(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        Class<?> c = value.getClass();
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Character) return new JsonPrimitive((Character) value);
        if (value instanceof byte[]) return new JsonPrimitive(Bytes.string((byte[]) value));
        if (value instanceof char[]) return new JsonPrimitive(Bytes.string((char[]) value));
        if (c.isArray()) {
            int n = Array.getLength(value);
            if (!c.getComponentType().isPrimitive()) {
                while (n > 0 && isEmpty(Array.get(value, n - 1))) n--;
            }
            JsonArray a = new JsonArray();
            for (int i = 0; i < n; i++) a.add(write(Array.get(value, i)));
            return a;
        }
        if (!c.getName().startsWith("com.company.")) return JsonNull.INSTANCE; // callbacks and the like
        JsonObject o = new JsonObject();
        for (Field f : c.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                o.add(f.getName(), write(f.get(value)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return o;
    }

    private static boolean isEmpty(Object value) {
        JsonElement e = write(value);
        return isEmpty(e);
    }

    private static boolean isEmpty(JsonElement e) {
        if (e == null || e.isJsonNull()) return true;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return !p.getAsBoolean();
            if (p.isNumber()) return p.getAsDouble() == 0;
            return p.getAsString().isEmpty();
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!isEmpty(x)) return false;
            return true;
        }
        for (java.util.Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) if (!isEmpty(x.getValue())) return false;
        return true;
    }

    private static void read(JsonObject o, Object target) {
        for (Field f : target.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName())) continue;
            try {
                Object current = f.get(target);
                Object value = convert(o.get(f.getName()), f.getType(), current);
                if (value != current || f.getType().isPrimitive()) f.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object convert(JsonElement e, Class<?> type, Object current) {
        if (type == byte[].class) {
            String s = e.isJsonNull() ? "" : e.getAsString();
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            byte[] dst = current != null ? (byte[]) current : new byte[bytes.length + 1];
            java.util.Arrays.fill(dst, (byte) 0);
            System.arraycopy(bytes, 0, dst, 0, Math.min(bytes.length, Math.max(0, dst.length - 1)));
            return dst;
        }
        if (type == char[].class) {
            String s = e.isJsonNull() ? "" : e.getAsString();
            char[] dst = current != null ? (char[]) current : new char[s.length() + 1];
            java.util.Arrays.fill(dst, '\0');
            s.getChars(0, Math.min(s.length(), Math.max(0, dst.length - 1)), dst, 0);
            return dst;
        }
        if (e.isJsonNull()) return type.isPrimitive() ? defaultOf(type) : (type.isArray() || type.getName().startsWith("com.company.") ? current : null);
        if (type == int.class || type == Integer.class) return e.getAsInt();
        if (type == long.class || type == Long.class) return e.getAsLong();
        if (type == short.class || type == Short.class) return e.getAsShort();
        if (type == byte.class || type == Byte.class) return e.getAsByte();
        if (type == double.class || type == Double.class) return e.getAsDouble();
        if (type == float.class || type == Float.class) return e.getAsFloat();
        if (type == boolean.class || type == Boolean.class) return e.getAsBoolean();
        if (type == char.class || type == Character.class) return e.getAsString().isEmpty() ? '\0' : e.getAsString().charAt(0);
        if (type == String.class) return e.getAsString();
        if (type.isArray()) {
            JsonArray a = e.getAsJsonArray();
            Class<?> component = type.getComponentType();
            Object dst = current;
            if (dst == null || (component.isPrimitive() && component != byte.class && Array.getLength(dst) < a.size())) {
                dst = Array.newInstance(component, Math.max(a.size(), dst == null ? 0 : Array.getLength(dst)));
            }
            int n = Array.getLength(dst);
            if (!component.isPrimitive() && n < a.size()) {
                Object grown = Array.newInstance(component, a.size());
                System.arraycopy(dst, 0, grown, 0, n);
                dst = grown;
                n = a.size();
            }
            for (int i = 0; i < n; i++) {
                Object cur = Array.get(dst, i);
                if (i < a.size()) {
                    Object v = convert(a.get(i), component, cur != null ? cur : newStruct(component));
                    Array.set(dst, i, v);
                } else if (component.isPrimitive()) {
                    Array.set(dst, i, defaultOf(component));
                } else if (cur instanceof byte[]) {
                    java.util.Arrays.fill((byte[]) cur, (byte) 0);
                } else if (cur != null && component.getName().startsWith("com.company.")) {
                    read(write(newStruct(component)).getAsJsonObject(), cur);
                }
            }
            return dst;
        }
        if (type.getName().startsWith("com.company.") && e.isJsonObject()) {
            Object dst = current != null ? current : newStruct(type);
            if (dst != null) read(e.getAsJsonObject(), dst);
            return dst;
        }
        return current;
    }

    private static Object newStruct(Class<?> c) {
        if (c.isPrimitive() || c.isArray() || !c.getName().startsWith("com.company.") || c.isInterface()) return null;
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Object defaultOf(Class<?> c) {
        if (c == boolean.class) return false;
        if (c == char.class) return '\0';
        if (c == byte.class) return (byte) 0;
        if (c == short.class) return (short) 0;
        if (c == int.class) return 0;
        if (c == long.class) return 0L;
        if (c == float.class) return 0f;
        if (c == double.class) return 0d;
        return null;
    }
}
