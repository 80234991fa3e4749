/*
 * Sends printer commands to the device and turns images into the device's bitmap format. Each
 * public operation builds one command object and passes it to the inherited invoke, returning the
 * parsed result where there is one. Text is sent as bytes, and a String is first encoded as GBK.
 * Bitmap printing first turns the image into pure black and white. It then packs each row at one
 * bit per pixel behind a 6-byte header holding width, height and left distance. It sends the rows
 * in chunks sized so that pixel data stays within maxChunkSize bytes, unless a single row is
 * already larger than that.
 */
package com.newland.me.module.printer;

import android.graphics.Bitmap;

import com.newland.me.a.printer.PrinterStatusCommand;
import com.newland.me.a.printer.PaperFeedCommand;
import com.newland.me.a.printer.PrintDataCommand;
import com.newland.me.a.printer.InitPrinterCommand;
import com.newland.me.a.printer.PrintDensityCommand;
import com.newland.me.a.printer.FontSettingCommand;
import com.newland.me.a.printer.LineSpacingCommand;
import com.newland.me.a.printer.WordStockCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class PrinterModule extends AbstractModule implements Printer {

    /**
     * Mask for the RGB bits without alpha. A pixel counts as ink when its RGB part is anything
     * other than pure white, so transparency is ignored.
     */
    private int whitePixel = 0x00FFFFFF;

    /**
     * Budget of pixel-data bytes per bitmap chunk. The 6-byte header is extra, so a full chunk is
     * at most 606 bytes.
     */
    private int maxChunkSize = 600;

    public PrinterModule(AbstractDevice channelHandler) {
        super(channelHandler);
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_PRINTER;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public void init() {
        invoke(new InitPrinterCommand());
    }

    @Override
    public PrinterStatus getStatus() {
        PrinterStatusCommand.PrinterStatusResult result = invoke(new PrinterStatusCommand());
        return result.getPrinterStatus();
    }

    @Override
    public PrinterResult print(PrintContext printContext, byte[] textBytes, long timeout, TimeUnit unit) {
        // The first constructor argument selects the kind of data. Text bytes use 0x5a, here and
        // in the String overload. Script bytes use 0x4a, and bitmap chunks use 0x4d.
        PrintDataCommand.PrintDataResult result = invoke(new PrintDataCommand((byte) 0x5a, printContext, textBytes),
                timeout, unit);
        return result.getPrintResult();
    }

    @Override
    public PrinterResult printByScript(PrintContext printContext, byte[] scriptBytes, long timeout, TimeUnit unit) {
        PrintDataCommand.PrintDataResult result = invoke(new PrintDataCommand((byte) 0x4a, printContext, scriptBytes),
                timeout, unit);
        return result.getPrintResult();
    }

    @Override
    public PrinterResult checkThenPrint(PrintContext printContext, byte[] textBytes, long timeout, TimeUnit unit) {
        // Delegates straight to print, with no separate status query first.
        return print(printContext, textBytes, timeout, unit);
    }

    @Override
    public PrinterResult print(String text, long timeout, TimeUnit unit) {
        byte[] textBytes;
        try {
            // The device receives GBK bytes. If the JVM lacks that charset, the failure is
            // rethrown as a DeviceRTException with code -105.
            textBytes = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            throw new DeviceRTException(-105, e.getMessage(), e);
        }
        // Uses the default context, not one supplied by the caller.
        PrintDataCommand.PrintDataResult result = invoke(new PrintDataCommand((byte) 0x5a, PrintContext.defaultContext(), textBytes),
                timeout, unit);
        return result.getPrintResult();
    }

    @Override
    public void print(int leftDistance, Bitmap bitmap, long timeout, TimeUnit unit) {

        // Works on a mutable copy, so the caller's bitmap is left unchanged.
        Bitmap binarizedBitmap = binarize(bitmap);
        int height = binarizedBitmap.getHeight();
        int width = binarizedBitmap.getWidth();

        int bytesPerRow = bytesPerRow(width);

        // Example: a 384-pixel width gives 48 bytes per row, so each chunk carries 600 / 48 = 12
        // rows. A width of 100 gives 13 bytes per row and 46 rows per chunk.
        int chunkRowCount = maxChunkSize / bytesPerRow;

        int row = 0;
        // The loop always ends through the break below. With a height of 30 and 12 rows per chunk,
        // it sends rows 0-11 and 12-23, then 6 rows from 24. A height of 0 still sends one chunk
        // that holds only the header.
        while (row <= height) {
            int endRow = row + chunkRowCount;

            // chunkRowCount is 0 when one row needs more than 600 bytes, that is, a width over
            // 4800 pixels. The whole image then goes out as a single chunk.
            if (chunkRowCount == 0 || endRow >= height) {
                byte[] chunkData = buildBitmapRows(binarizedBitmap, row, height - row, width, leftDistance);
                invoke(new PrintDataCommand((byte) 0x4d, PrintContext.defaultContext(), chunkData),
                        timeout, unit);
                break;
            }
            byte[] chunkData = buildBitmapRows(binarizedBitmap, row, chunkRowCount, width, leftDistance);
            invoke(new PrintDataCommand((byte) 0x4d, PrintContext.defaultContext(), chunkData),
                    timeout, unit);
            row = endRow;
        }
    }


    @Override
    public void print(Bitmap bitmap, long timeout, TimeUnit unit) {
        // Centres the image on a 384-pixel line; a wider bitmap starts at the left edge.
        int left = Math.max(0, 384 - bitmap.getWidth());
        // Example: a 200-pixel bitmap gets a left distance of (384 - 200) / 2 = 92.
        print(left / 2, bitmap, timeout, unit);
    }


    /**
     * 构建指定行图片数据
     */
    private byte[] buildBitmapRows(Bitmap bitmap, int beginRow, int chunkRowCount, int bitmapWidth, int bitmapLeftDistance) {
        // The buffer arrives zero-filled and already sized for header plus rows, so only ink bits
        // need to be set.
        byte[] bitmapRow = buildHeader(chunkRowCount, bitmapWidth, bitmapLeftDistance);

        for (int row = beginRow; row < beginRow + chunkRowCount; row++) {
            for (int column = 0; column < bitmapWidth; column++) {
                // The row is made relative to the chunk start, because each chunk has its own
                // header and data always begins at byte 6.
                int currentByteIndex = byteIndex(column, row - beginRow, bitmapWidth);
                int currentBitPos = bitPosition(column);
                // A set bit marks a dark pixel. After binarize, every pixel is either 0x000000 or
                // 0xFFFFFF in RGB.
                if ((bitmap.getPixel(column, row) & whitePixel) != whitePixel) {
                    bitmapRow[currentByteIndex] = (byte) ((bitmapRow[currentByteIndex] | (1 << currentBitPos)) & 0xFF);
                }
            }
        }

        return bitmapRow;
    }

    /**
     * 计算每行字节数
     */
    private int bytesPerRow(int bitmapWidth) {
        // Ceiling division, so a partial byte at the end of a row is still allocated. Example:
        // width 100 gives 12 full bytes plus 1, so 13.
        if (bitmapWidth % 8 == 0) {
            return bitmapWidth / 8;
        }
        return bitmapWidth / 8 + 1;
    }

    /**
     * 计算指定坐标处像素点存放的字节位置，
     * 已包含bitmap头的6个字节
     */
    private int byteIndex(int column, int row, int width) {
        // Example: column 10, row 2, width 100 gives 2 * 13 + 10 / 8 + 6 = 33.
        return row * bytesPerRow(width) + column / 8 + 6;
    }

    /**
     * 像素点的占位位置，范围0-7
     */
    private int bitPosition(int column) {
        // The most significant bit comes first. Column 0 maps to bit 7, column 7 to bit 0, and
        // column 8 to bit 7 of the next byte.
        return 7 - column % 8;
    }

    /**
     * 生成打印头
     *
     * @return 模块要求的bitmap头包括：width、height、leftDistance
     */
    private byte[] buildHeader(int row, int column, int bitmapLeftDistance) {
        // Here row is the chunk's row count, not the full bitmap height, so each chunk header
        // describes only its own rows.
        int bitmapDataLength = bytesPerRow(column) * row + 6;
        byte[] header = new byte[bitmapDataLength];
        Arrays.fill(header, (byte) 0x00);
        // Each value is left-padded with '0' to four digits and converted by str2bcd. Its first
        // two bytes fill header bytes 0-1 (width), 2-3 (height) and 4-5 (left distance).
        byte[] width = ISOUtils.str2bcd(ISOUtils.padleft(column + "", 4, '0'), true);
        byte[] height = ISOUtils.str2bcd(ISOUtils.padleft(row + "", 4, '0'), true);
        byte[] leftDistance = ISOUtils.str2bcd(ISOUtils.padleft(bitmapLeftDistance + "", 4, '0'), true);
        System.arraycopy(width, 0, header, 0, 2);
        System.arraycopy(height, 0, header, 2, 2);
        System.arraycopy(leftDistance, 0, header, 4, 2);
        return header;
    }

    /**
     * 将原始图片二值化
     */
    public Bitmap binarize(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // An ARGB_8888 mutable copy lets setPixel work even when the source bitmap is immutable or
        // uses another config.
        Bitmap bitmap2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int pixel = bitmap2.getPixel(i, j);
                // Alpha is kept unchanged and put back into the rebuilt pixel.
                int a = (pixel & 0xff000000);
                // 分离三原色
                float r = (pixel & 0x00ff0000) >> 16;
                float g = (pixel & 0x0000ff00) >> 8;
                float b = pixel & 0x000000ff;

                // Weighted grey level, cut off at 0x5F (95). Example: pure red gives 76.5,
                // truncated to 76, which turns black. Pure green gives 150, which turns white.
                int c = (int) (r * 0.3 + g * 0.59 + b * 0.11);
                if (c > 0x5F) {
                    c = 255;
                } else {
                    c = 0;
                }
                bitmap2.setPixel(i, j, a | (c << 16) | (c << 8) | c);
            }
        }

        return bitmap2;
    }

    @Override
    public void setLineSpace(int pixels) {
        // This and the setters below each send one command and ignore any returned result.
        invoke(new LineSpacingCommand(pixels));
    }

    @Override
    public void setDensity(int density) {
        invoke(new PrintDensityCommand(density));
    }

    @Override
    public void setWordStock(WordStockType wordStockType) {
        invoke(new WordStockCommand(wordStockType));
    }

    @Override
    public void setFontType(LiteralType literalType, FontSettingScope scope, FontType fontType) {
        invoke(new FontSettingCommand(literalType, scope, fontType));
    }

    @Override
    public void paperThrow(ThrowType throwType, int rangeSize) {
        invoke(new PaperFeedCommand(throwType, rangeSize));
    }
}
