/*
 * Builds the body of a request from its FieldBinding fields and parses a reply body back into an
 * object, both by reflection. prepare takes the command code from the class's TaskBinding and
 * calls encodeFields; unpack walks the same index-sorted field list to consume the bytes. Each
 * field's Serializer class is instantiated once and then shared through a static cache.
 */
package com.newland.mtypex.task.packet;

import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtypex.serializer.Serializer;
import com.newland.mtypex.task.Alignment;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskRequest;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The body of one request or reply: the two command code bytes, then the fields.
 * <p>
 * Fields go in the order of their index. A fixed field (fixedLength, or a minLength equal to its
 * maxLength) takes exactly that many bytes, filled out with its padding byte on the side its
 * alignment leaves free (on the left for RIGHT, else on the right); a null value sends its
 * defaultValue. Any other field is a two-byte big-endian length and then at most maxLength bytes;
 * a null value sends length 0. A reply may end before its last fields, which then stay unset.
 */
public class TaskPacket {

    /**
     * Shared by every packet and thread and keyed by Serializer class, so a serializer instance is
     * reused across all fields that name it.
     */
    private static final Map<Class<?>, Serializer> SERIALIZERS = new ConcurrentHashMap<>();

    private final byte[] code;
    private final byte[] body;

    public TaskPacket(byte[] code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public byte[] getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }

    /** The code followed by the body. */
    public byte[] toBytes() {
        // Arrays.copyOf copies the code and grows the array in one step, leaving zero-filled room
        // that the arraycopy below fills with the body.
        byte[] out = Arrays.copyOf(code, code.length + body.length);
        System.arraycopy(body, 0, out, code.length, body.length);
        return out;
    }

    /** Packs a request from its TaskBinding code and its bound fields. */
    public static TaskPacket prepare(TaskRequest request) {
        TaskBinding binding = bindingOf(request.getClass());
        return new TaskPacket(binding.code(), encodeFields(request));
    }

    public static TaskBinding bindingOf(Class<?> type) {
        // The nearest annotation wins, so a subclass's TaskBinding overrides one on a superclass;
        // with none found, DeviceInvokeException is thrown.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            TaskBinding binding = c.getAnnotation(TaskBinding.class);
            if (binding != null) {
                return binding;
            }
        }
        throw new DeviceInvokeException("no TaskBinding on " + type.getName());
    }

    public static byte[] encodeFields(Object target) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Field field : boundFields(target.getClass())) {
            FieldBinding b = field.getAnnotation(FieldBinding.class);
            try {
                Object value = field.get(target);
                // Whether a field is fixed or variable is decided per field by fixedLength, not by
                // the value; -1 means variable.
                int fixed = fixedLength(b);
                byte[] bytes = value == null ? null : serializer(b).serialize(value);
                if (fixed > 0) {
                    // A null value falls back to defaultValue, which pad then handles like any
                    // value; a value longer than fixed throws, so nothing is truncated.
                    out.write(pad(bytes == null ? b.defaultValue() : bytes, fixed, b), 0, fixed);
                } else {
                    if (bytes == null) {
                        bytes = new byte[0];
                    }
                    // maxLength only limits variable fields; a null or empty value is sent as the
                    // two length bytes 0x00 0x00 with no data after them.
                    if (bytes.length > b.maxLength()) {
                        throw new IllegalArgumentException("longer than " + b.maxLength());
                    }
                    // write(int) keeps only the low 8 bits, so these two writes give the
                    // big-endian length; for example 300 gives 0x01 0x2C.
                    out.write(bytes.length >> 8);
                    out.write(bytes.length);
                    out.write(bytes, 0, bytes.length);
                }
            } catch (Exception e) {
                throw new DeviceRTException(-105, "failed to pack field " + field.getName() + ": " + e.getMessage(), e);
            }
        }
        return out.toByteArray();
    }

    /** Builds a reply object of the given type from the fields in data from offset on. */
    public static <T> T unpack(Class<T> type, byte[] data, int offset) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T target = constructor.newInstance();
            int pos = offset;
            for (Field field : boundFields(type)) {
                // Running out of data ends the parse quietly and leaves later fields at their
                // defaults; this is how a reply can stop early.
                if (pos >= data.length) {
                    break;
                }
                FieldBinding b = field.getAnnotation(FieldBinding.class);
                int len = fixedLength(b);
                if (len <= 0) {
                    // A variable field's length is the next two bytes, big-endian; if the data
                    // ends after only one of them, data[pos + 1] throws and the catch below
                    // reports it as -105.
                    len = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
                    pos += 2;
                }
                // A stated length that overruns the reply fails instead of reading short.
                if (pos + len > data.length) {
                    throw new IllegalArgumentException("field " + field.getName() + " runs past the reply");
                }
                byte[] value = Arrays.copyOfRange(data, pos, pos + len);
                pos += len;
                // A zero-length field is skipped, so it keeps its default instead of getting an
                // empty value.
                if (len > 0) {
                    field.set(target, serializer(b).deserialize(value, 0, len));
                }
            }
            return target;
        } catch (DeviceRTException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceRTException(-105, "failed to unpack " + type.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    static int fixedLength(FieldBinding b) {
        if (b.fixedLength() > 0) {
            return b.fixedLength();
        }
        // For example, minLength 8 with maxLength 8 gives 8, while minLength 0 with maxLength 8
        // gives -1, a variable field.
        return b.minLength() > 0 && b.minLength() == b.maxLength() ? b.maxLength() : -1;
    }

    private static byte[] pad(byte[] value, int length, FieldBinding b) {
        if (value.length > length) {
            throw new IllegalArgumentException("longer than " + length);
        }
        byte[] out = new byte[length];
        Arrays.fill(out, b.padding());
        // For example, with length 4, padding 0x30 and value 0x31 0x32, RIGHT gives 30 30 31 32
        // and any other alignment gives 31 32 30 30.
        int at = b.alignment() == Alignment.RIGHT ? length - value.length : 0;
        System.arraycopy(value, 0, out, at, value.length);
        return out;
    }

    private static Serializer serializer(FieldBinding b) throws Exception {
        // Built on first use; the serializer class needs a no-argument constructor, which may be
        // private.
        Serializer s = SERIALIZERS.get(b.serializer());
        if (s == null) {
            Constructor<? extends Serializer> c = b.serializer().getDeclaredConstructor();
            c.setAccessible(true);
            s = c.newInstance();
            SERIALIZERS.put(b.serializer(), s);
        }
        return s;
    }

    private static List<Field> boundFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(FieldBinding.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        // Fields are gathered subclass first and then sorted by index; Collections.sort is stable,
        // so equal indexes keep the gathered order.
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getAnnotation(FieldBinding.class).index() - b.getAnnotation(FieldBinding.class).index();
            }
        });
        return fields;
    }
}
