/*
 * Common face of every device module: its owner device, a description, and either a standard
 * ModuleType or a vendor type name, told apart by isStandardModule.
 */
package com.newland.mtype;

/**
 * One function of a device (card reader, PIN pad, EMV kernel, ...).
 */
public interface Module {

    String getDescription();

    Device getOwner();

    ModuleType getStandardModuleType();

    String getExModuleType();

    boolean isStandardModule();
}
