/*
 * Converts between lists of reader modules and the one-byte mask used by the open-card commands
 * and their replies. toMask and toModuleTypes are not exact inverses. COMMON_RFCARD sets the
 * contactless bit but comes back as COMMON_NCCARD, duplicates collapse into one bit, and the
 * decoded order is always swiper, chip, contactless.
 */
package com.newland.me.command.cardreader;

import com.newland.mtype.ModuleType;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader mask the open commands send and get back: bit 0 the swiper, bit 1 the chip slot,
 * bit 2 the contactless reader.
 */
final class CardReaderMasks {

    static final int MASK_SWIPER = 0x01;
    static final int MASK_ICCARD = 0x02;
    static final int MASK_NCCARD = 0x04;

    private CardReaderMasks() {
    }

    static byte toMask(ModuleType[] types) {
        int mask = 0;
        // An empty array gives mask 0; e.g. swiper plus chip gives 0x03, and a null array throws
        // NullPointerException.
        for (ModuleType type : types) {
            if (type == ModuleType.COMMON_SWIPER) {
                mask |= MASK_SWIPER;
            } else if (type == ModuleType.COMMON_ICCARD) {
                mask |= MASK_ICCARD;
            } else if (type == ModuleType.COMMON_NCCARD || type == ModuleType.COMMON_RFCARD) {
                mask |= MASK_NCCARD;
            } else {
                // Any other module type fails immediately instead of being dropped from the mask.
                throw new IllegalArgumentException("not supported card reader:" + type);
            }
        }
        return (byte) mask;
    }

    /**
     * Bits above bit 2 are ignored; e.g. 0x05 gives swiper and contactless, and 0 gives an empty
     * array.
     */
    static ModuleType[] toModuleTypes(byte mask) {
        List<ModuleType> list = new ArrayList<ModuleType>();
        if ((mask & MASK_SWIPER) != 0) {
            list.add(ModuleType.COMMON_SWIPER);
        }
        if ((mask & MASK_ICCARD) != 0) {
            list.add(ModuleType.COMMON_ICCARD);
        }
        if ((mask & MASK_NCCARD) != 0) {
            list.add(ModuleType.COMMON_NCCARD);
        }
        return list.toArray(new ModuleType[list.size()]);
    }
}
