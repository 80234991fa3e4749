/*
 * Maps an EPOSPROTOCOL XML reply onto an EposProtocol subclass that adds five optional text
 * fields: file name, save path, name, ID number and validity. The root is non-strict, so unknown
 * elements are skipped. Every element is optional, so any element missing from the reply leaves
 * its field null. Each getter and setter only reads or writes its field.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name ="EPOSPROTOCOL",strict = false)
public final class UploadOcrImageResponse extends EposProtocol {

    @Element(name ="FILENAME",required = false)
    private String fileName;

    @Element(name ="SAVEPATH",required = false)
    private String savePath;

    @Element(name ="NAME",required = false)
    private String name;

    @Element(name ="IDNUMBER",required = false)
    private String idNumber;

    @Element(name ="VALIDITY",required = false)
    private String validity;


    
    /**
     * Nothing is trimmed, checked or converted here, so callers get the raw element text or null.
     */
    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String str) {
        fileName = str;
    }

    public final String getSavePath() {
        return savePath;
    }

    public final void setSavePath(String str) {
        savePath = str;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String str) {
        name = str;
    }

    public final String getIdNumber() {
        return idNumber;
    }

    public final void setIdNumber(String str) {
        idNumber = str;
    }

    public final String getValidity() {
        return validity;
    }

    public final void setValidity(String str) {
        validity = str;
    }
}
