/*
 * Plain mutable bean for a key's index, version and raw bytes. The boxed Bytes can be null, and
 * getKey returns the stored array itself.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

public class KeyInfo {
    private Byte index;
    private Byte version;
    private byte[] key;

    public Byte getIndex() {
        return index;
    }

    public void setIndex(Byte index) {
        this.index = index;
    }

    public Byte getVersion() {
        return version;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
