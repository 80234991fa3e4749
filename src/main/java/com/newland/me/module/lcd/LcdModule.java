/*
 * Drives the device's LCD by turning each call into one command object from the lcd command
 * package and passing it to the inherited send method. Setters and drawing calls ignore the reply.
 * Getters cast the TaskResult that send returns to the matching nested result class and convert it
 * to the public type. The module keeps no state of its own, so cursor, colors, display mode and
 * flush mode are whatever the device last received.
 */
package com.newland.me.module.lcd;

import com.newland.me.a.lcd.EmptyCommand;
import com.newland.me.a.lcd.DispModeSetting;
import com.newland.me.a.lcd.FlushModeSetting;
import com.newland.me.a.lcd.FontColorSetting;
import com.newland.me.a.lcd.FontSizeSetting;
import com.newland.me.a.lcd.LcdClassSetting;
import com.newland.me.a.lcd.LcdClear;
import com.newland.me.a.lcd.LampSetting;
import com.newland.me.a.lcd.LineDraw;
import com.newland.me.a.lcd.MenuTable;
import com.newland.me.a.lcd.PicDraw;
import com.newland.me.a.lcd.PointCommand;
import com.newland.me.a.lcd.PointSetting;
import com.newland.me.a.lcd.RectDraw;
import com.newland.me.a.lcd.TextDraw;
import com.newland.me.a.lcd.TimedTextDraw;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtype.module.common.lcd.Picture;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.command.AbstractCommand;

import java.util.concurrent.TimeUnit;

public class LcdModule extends AbstractModule implements LCD {

    public LcdModule(AbstractDevice dev) {
        super(dev);
    }

    @Override
    public void clearScreen() {
        send(new LcdClear());
    }

    @Override
    public void disableBackgroundLight() {
        send(new LampSetting(false));
    }

    @Override
    public void draw(Picture pic) {
        // The draw command is chosen by the picture's concrete class. A Picture that is not a
        // bitmap, line or rectangle, or a null picture, leaves cmd null, so nothing is sent and no
        // error is raised.
        AbstractCommand cmd = null;
        if (pic instanceof PicBitmap) {
            cmd = new PicDraw((PicBitmap) pic);
        } else if (pic instanceof PicLine) {
            cmd = new LineDraw((PicLine) pic);
        } else if (pic instanceof PicRectangle) {
            cmd = new RectDraw((PicRectangle) pic);
        }
        if (cmd != null) {
            send(cmd);
        }
    }

    @Override
    public void draw(String text) {
        // Plain text goes as a TextDraw, while the timed variant below wraps the same text with
        // the timer value in a TimedTextDraw.
        send(new TextDraw(text));
    }

    /**
     * 在限定时间内显示字符串
     *
     * @param text  要显示的字符串
     * @param timer 显示时长
     */
    @Override
    public void drawWithinTime(String text, int timer) {
        send(new TimedTextDraw(text, timer));
    }

    @Override
    public void enableBackgroundLight() {
        send(new LampSetting(true));
    }

    @Override
    public void flush() {
        // Flushing is requested by sending an EmptyCommand, which carries no drawing of its own.
        send(new EmptyCommand());
    }

    @Override
    public com.newland.mtype.module.common.lcd.Point getCursorPosition() {
        // The reply to PointCommand is cast to PointCommand.PointResult, and its point is returned
        // as the cursor position.
        return ((PointCommand.PointResult) send(new PointCommand())).getPoint();
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * 获取字体大小
     */
    @Override
    public FontSize getFontSize() {
        FontSizeSetting cmd = new FontSizeSetting();
        // The same FontSizeSetting command is used here as a query, and its FontSizeResult
        // converts the reply into a FontSize.
        return ((FontSizeSetting.FontSizeResult) send(cmd)).toFontSize();
    }

    /**
     * 获取硬件属性
     */
    @Override
    public LCDClass getLCDClass() {
        LcdClassSetting cmd = new LcdClassSetting();
        return ((LcdClassSetting.LcdClassResult) send(cmd)).toLcdClass();
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_LCD;
    }

    @Override
    public boolean isStandardModule() {
        // Unlike the indicator light and PIN input modules, this module reports itself as
        // standard.
        return true;
    }

    /**
     * 设置当前光标的位置
     */
    @Override
    public void setCursorPosition(com.newland.mtype.module.common.lcd.Point target) {
        send(new PointSetting(target));
    }

    /**
     * 设置字符显示转模式
     */
    @Override
    public void setDisplayType(DispType type) {
        send(new DispModeSetting(type));

    }

    /**
     * 设置刷新方式
     */
    @Override
    public void setFlushType(FlushType type) {
        send(new FlushModeSetting(type));
    }

    @Override
    public void setNormalWordsColor(Color color) {
        // The trailing byte selects which color FontColorSetting sets. This method passes 0 for
        // normal text, setReversalWordsColor passes 1 for reversed text, and
        // setReversalBackgroundColor passes 2 for the reversed background.
        send(new FontColorSetting(color, (byte) 0));
    }

    @Override
    public void setReversalBackgroundColor(Color color) {
        send(new FontColorSetting(color, (byte) 2));
    }

    @Override
    public void setReversalWordsColor(Color color) {
        send(new FontColorSetting(color, (byte) 1));
    }

    /**
     * 显示并使用菜单，取消时返回null
     */
    @Override
    public Menu showMenu(MenuRoot root, long timeout, TimeUnit timeUnit) {
        // The MenuTable object holds the menu context built from root, so the same cmd must still
        // be used after send to turn the returned code into a Menu.
        MenuTable cmd = new MenuTable(root, timeout, timeUnit);
        MenuTable.MenuKeyResult result = (MenuTable.MenuKeyResult) this.send(cmd);
        // A cancelled menu returns null before any lookup, so callers have to treat null as
        // cancel.
        if (result.isCancel()) {
            return null;
        }

        // Maps the returned code to its Menu entry in the context.
        return cmd.getMenuContext().get(result.getECode());

    }
}
