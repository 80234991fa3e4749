/*
 * Converts EMV data objects to TLV bytes and back by reflection, binding every field marked
 * EmvTagDefined to its tag. pack and unpack walk the same boundFields list and map each value
 * through encode or decode according to its Java type. unpackList splits a container into one
 * object per matching element, and getSupportTagMapping builds a tag index over the KNOWN classes.
 * Most failures surface as DeviceRTException code -105.
 */
package com.newland.mtypex.module.common.emv;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTagDefined;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packs the EmvTagDefined fields of an object into BER-TLV and back. A String is BCD digits (an
 * odd count gets a leading 0; trailing F padding is dropped when read), an int is big-endian in as
 * few bytes as it needs, a boolean one byte, a byte[] as is.
 */
public class EmvPackager {

    /**
     * Classes indexed by getSupportTagMapping, in priority order: when two of them bind the same
     * tag, the field of the earlier class is the one kept.
     */
    private static final Class<?>[] KNOWN = {EmvTransInfo.class, EmvCardInfo.class, AIDConfig.class,
            CAPublicKey.class, TerminalConfig.class, SecondIssuanceRequest.class};

    public byte[] pack(Object data) {
        TLVPackage tlv = ISOUtils.newTlvPackage();
        try {
            // Elements are appended in the order boundFields returns, with subclass fields before
            // inherited ones.
            for (Field f : boundFields(data.getClass())) {
                Object value = f.get(data);
                // Null fields are left out rather than sent empty, so unpacking such data leaves
                // the matching target field untouched.
                if (value != null) {
                    tlv.append(f.getAnnotation(EmvTagDefined.class).tag(), encode(value));
                }
            }
        } catch (IllegalAccessException e) {
            // Only access failures are wrapped; an IllegalArgumentException from encode for an
            // unsupported type passes through pack unwrapped.
            throw new DeviceRTException(-105, "failed to pack " + data.getClass().getSimpleName(), e);
        }
        return tlv.pack();
    }

    /** Fills target, or a new object of the type when target is null, from the TLV data. */
    public <T> T unpack(byte[] data, Class<T> type, T target) {
        try {
            // A new object needs a no-argument constructor, which may be private; it is built even
            // when data is null, so unpack(null, T.class, null) returns an empty instance.
            if (target == null) {
                Constructor<T> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                target = c.newInstance();
            }
            if (data == null) {
                return target;
            }
            TLVPackage tlv = ISOUtils.newTlvPackage();
            tlv.unpack(data);
            for (Field f : boundFields(type)) {
                byte[] value = tlv.getValue(f.getAnnotation(EmvTagDefined.class).tag());
                // Tags absent from the data keep whatever the target already held, so passing an
                // existing target merges rather than resets it.
                if (value != null) {
                    f.set(target, decode(value, f.getType()));
                }
            }
            return target;
        } catch (DeviceRTException e) {
            // Rethrown as is, so a DeviceRTException from the TLV parse keeps its own code instead
            // of being wrapped under -105.
            throw e;
        } catch (Exception e) {
            throw new DeviceRTException(-105, "failed to unpack " + type.getSimpleName(), e);
        }
    }

    /** Each element with the given tag holds one packed object. */
    public <T> List<T> unpackList(byte[] data, Class<T> type, int tag) {
        List<T> list = new ArrayList<T>();
        if (data == null) {
            return list;
        }
        TLVPackage tlv = ISOUtils.newTlvPackage();
        tlv.unpack(data);
        for (Enumeration<?> e = tlv.elements(); e.hasMoreElements(); ) {
            TLVMsg msg = (TLVMsg) e.nextElement();
            // Only top-level elements are scanned, and each matching element becomes a fresh
            // instance, so three elements with the tag give a list of three.
            if (msg.getTag() == tag) {
                list.add(unpack(msg.getValue(), type, null));
            }
        }
        return list;
    }

    /** The tags of the EMV data classes, with where each is kept. */
    public Map<Integer, EmvTagRef> getSupportTagMapping() {
        Map<Integer, EmvTagRef> map = new HashMap<Integer, EmvTagRef>();
        for (Class<?> c : KNOWN) {
            for (Field f : boundFields(c)) {
                int tag = f.getAnnotation(EmvTagDefined.class).tag();
                if (!map.containsKey(tag)) {
                    map.put(tag, new EmvTagRef(tag, c, f.getName(), f.getType()));
                }
            }
        }
        return map;
    }

    private static byte[] encode(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        } else if (value instanceof String) {
            // Following the class rule, an odd digit count gets a leading 0, so "123" becomes the
            // two bytes 0x01 0x23.
            return ISOUtils.str2bcd((String) value, true);
        } else if (value instanceof Boolean) {
            return new byte[]{(byte) (((Boolean) value) ? 1 : 0)};
        } else if (value instanceof Number) {
            // Any Number is cut to its int value first; for example 300 becomes 0x01 0x2C when
            // only the needed bytes are kept.
            return ISOUtils.intToBytes(((Number) value).intValue(), true);
        }
        throw new IllegalArgumentException("not supported emv value:" + value.getClass());
    }

    private static Object decode(byte[] value, Class<?> type) {
        if (type == byte[].class) {
            return value;
        } else if (type == String.class) {
            String digits = ISOUtils.hexString(value);
            // The cut is at the first uppercase 'F' in the hex text, so if the text is "12345F"
            // the result is "12345".
            int f = digits.indexOf('F');
            return f >= 0 ? digits.substring(0, f) : digits;
        } else if (type == boolean.class || type == Boolean.class) {
            // An empty value reads as false; any nonzero first byte reads as true.
            return value.length > 0 && value[0] != 0;
        }
        // Every other field type is read as a big-endian integer of value.length bytes; for
        // example 0x01 0x2C gives 300.
        return ISOUtils.unPackIntFromBytes(value, 0, value.length, true);
    }

    private static List<Field> boundFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // Walks from the class up to, but not including, Object, so inherited bound fields are
        // included; the order within one class is whatever getDeclaredFields gives, and
        // setAccessible lets private fields be read and written.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(EmvTagDefined.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
