/*
 * Integer key-type codes; PCIKEYResult assigns the TEK, TMK and AUTHENKEY codes according to the
 * instruction it decodes.
 */
package com.melvelia.oaf.key;

import java.io.Serializable;

public class PCIKEYTYPE  implements Serializable {
    public static final int PCIKEY_TYPE_TAK=0x06;//TAK-PCI
    public static final int PCIKEY_TYPE_TDK=0x07;//TDK-PCI
    public static final int PCIKEY_TYPE_TMK=0x11;//TMK
    public static final int PCIKEY_TYPE_TPK=0x05;//TPK-PCI
    public static final int PCIKEY_TYPE_TEK=0x14;//TEK-PCI
    public static final int PCIKEY_TYPE_AUTHENKEY =0x16;//AUTHENKEY-PCI


}
