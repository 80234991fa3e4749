/*
 * Describes one receipt print line that toBytes turns into a byte record: 27, 2, the line number,
 * the alignment code, the content length, then the content encoded in GBK.
 */
package com.fennevia.xms.mpos.reader.command.terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class PrintLine implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Alignment{
        MID((byte) 0),
        LEFT((byte) 1),
        RIGHT((byte) 2)
        ;

        private byte value;
        Alignment( byte value ){
            this.value = value;
        }

        public byte getValue(){
            return value;
        }
    };

    public int line;

    public Alignment alignment;

    public String content;

    public PrintLine(int line, Alignment alignment, String content) {
        this.line = line;
        this.alignment = alignment;
        this.content = content;
    }

    public byte[] toBytes(){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(27);
        bos.write(2);
        bos.write(line);
        bos.write(alignment.getValue());
        try {
            if( content == null )
                content = "";
            byte[] stringBytes = content.getBytes("gbk");
            bos.write((byte)stringBytes.length);
            bos.write(stringBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }
}
