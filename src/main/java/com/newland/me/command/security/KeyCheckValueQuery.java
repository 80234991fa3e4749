/*
 * Packs a map of key tags to hex index strings into byte pairs for the check-value request, and
 * unpacks the reply into a map by tag and index. The constructor builds the request bytes once.
 * Each call to getKeyCheckValue parses the reply's raw bytes again and builds a fresh map, which
 * is not cached.
 */
package com.newland.me.command.security;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtype.module.common.security.KeyTag;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Asks for the check values of keys. Each request entry is the key tag (its ordinal) and the
 * indexes asked for, as hex text of one byte each ("0102" for indexes 1 and 2); the reply repeats,
 * for each key, the tag, the index, the check value length and the check value.
 */
@TaskBinding(code = {(byte) 0xF1, 0x07}, responseClass = KeyCheckValueQuery.KeyCheckValueResponse.class)
public class KeyCheckValueQuery extends AbstractCommand {

    @FieldBinding(name = "查询的密钥", index = 0, maxLength = 256, serializer = ByteArraySerializer.class)
    private byte[] query;

    // Walks the TreeMap in key order and, for each two hex characters, writes the tag's ordinal
    // and then the parsed index. For example, a tag with ordinal 1 mapped to "0102" gives 01 01 01
    // 02. A lone trailing character is skipped by the i + 1 < length test. A non-hex pair throws
    // NumberFormatException. ByteArrayOutputStream.write keeps only the low eight bits of each
    // int.
    public KeyCheckValueQuery(TreeMap<KeyTag, String> lengthMap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<KeyTag, String> entry : lengthMap.entrySet()) {
            String indexes = entry.getValue();
            for (int i = 0; i + 1 < indexes.length(); i += 2) {
                out.write(entry.getKey().ordinal());
                out.write(Integer.parseInt(indexes.substring(i, i + 2), 16));
            }
        }
        this.query = out.toByteArray();
    }

    /**
     * The check values by key tag and index.
     */
    @TaskMarker
    public static class KeyCheckValueResponse extends SuccessResult {

        @FieldBinding(name = "校验值", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
        private byte[] data;

        /**
         * Reads records made of a tag byte, an index byte, a length byte and that many check-value
         * bytes. For example, data 00 01 02 AA BB gives tag ordinal 0, index 1 and value AA BB,
         * and moves pos to 5. Null data yields an empty map, fewer than three trailing bytes are
         * left unread, and a repeated tag and index keeps the last value.
         */
        public TreeMap<KeyTag, TreeMap<Byte, Byte[]>> getKeyCheckValue() {
            TreeMap<KeyTag, TreeMap<Byte, Byte[]>> values = new TreeMap<KeyTag, TreeMap<Byte, Byte[]>>();
            int pos = 0;
            while (data != null && pos + 3 <= data.length) {
                KeyTag tag = KeyTag.values()[data[pos]];
                byte index = data[pos + 1];
                // Masked with 0xFF so lengths from 128 to 255 are not read as negative.
                int len = data[pos + 2] & 0xFF;
                Byte[] kcv = new Byte[len];
                for (int i = 0; i < len; i++) {
                    kcv[i] = data[pos + 3 + i];
                }
                pos += 3 + len;
                // Creates the inner map the first time a tag is seen, so later records for that
                // tag add to it.
                if (!values.containsKey(tag)) {
                    values.put(tag, new TreeMap<Byte, Byte[]>());
                }
                values.get(tag).put(index, kcv);
            }
            return values;
        }
    }
}
