/*
 * Flattens a MenuRoot tree into the payload of command 0xA1 0x0F, which carries a timeout, a count
 * of menu entries and a packed block of entries. It also decodes the reply into the key that was
 * pressed and the chosen entry's E code. The constructor walks the tree depth-first through
 * addMenu, which fills both the ordered entry list and the E-code lookup map. The count and the
 * payload are then taken from that list, so they must be computed after the walk. serialize turns
 * each entry into a level code, a child flag, a name length, the GBK name and a padded E code.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 类功能描述 : 本类包含菜单结果的输出，
 * 格式为 超时时间(1个)+ level0:菜单[n]个数(1个)+ level1: 菜单包(菜单块包)
 *  level0: 菜单[n]个数(1个)
 *  level1 : 菜单包(菜单块包)
 *  菜单包：
 *  |        菜单块[0]       |      菜单块[1]     |、、、|     菜单块[n]    |
 *      层级 子菜单标志 菜单名长度 菜单名称  E码
 *     2B      1B       2B     nB    5B
 */
@TaskBinding(code = {(byte) 0xA1, 0x0F},
             responseClass = MenuTable.MenuKeyResult.class)
public class MenuTable extends AbstractCommand {
    // Whole seconds taken from the constructor's timeout, sent as a single field byte.
    @FieldBinding(name = "超时时间", index = 0, maxLength = 1,fixedLength = 1,
                  serializer = IntegerSerializer.class)
    private int timeout;
    // Counts the non-root entries at every depth, not just the first level; a root with two
    // children that each have one child gives 4.
    @FieldBinding(name = "菜单个数", index = 1, maxLength = 1,fixedLength = 1,
                  serializer = IntegerSerializer.class)
    private int menuNum;
    // The concatenated entry blocks built by serialize, capped at 1024 bytes by the binding.
    @FieldBinding(name = "菜单包", index = 2, maxLength = 1024,
                  serializer = ByteArraySerializer.class)
    private byte[] menuPayload;

    // Entries in depth-first pre-order, the same order they take in the payload; the root itself
    // is never added.
    private List<MenuItem> container = new ArrayList<MenuItem>();
    //转储menu的上下文，方便后续用来遍历。
    private HashMap<String,Menu> menucontext = new HashMap<String, Menu>();

    // The walk must run first, because menuNum and serialize both read container. toSeconds
    // truncates, so 90 with TimeUnit.SECONDS gives 90 and 1500 with TimeUnit.MILLISECONDS gives 1.
    public MenuTable(MenuRoot root,long timeout, TimeUnit timeUnit) {
        this.addMenu(new MenuItem(null, root));
        this.timeout = (int) timeUnit.toSeconds(timeout);
        this.menuNum = container.size();
        this.menuPayload = this.serialize();
    }

    // Recursive pre-order walk that records a node before its children. Each child's level code is
    // its parent's code followed by its position among its siblings, so the root's children get
    // "0" and "1", and the first child of "1" gets "10".
    private void addMenu(MenuItem parentsMenuItem) {

        // The root only anchors the tree and gets no block of its own; it is the only node whose
        // level stays null.
        if (!parentsMenuItem.menu.isRoot()) {
            container.add(parentsMenuItem);
            // Keyed by E code, so a later entry with the same E code replaces the earlier one
            // here, while both stay in container.
            menucontext.put(parentsMenuItem.menu.getECode(),parentsMenuItem.menu);
        }

        if (parentsMenuItem.hasChild) {
            Integer localCell = 0;
            for(Menu item : parentsMenuItem.menu.getSubMenu()){
                // A null parent level, which only the root has, is treated as empty, so
                // first-level entries get one-digit codes.
                String currLevel = (parentsMenuItem.level == null ? "" : parentsMenuItem.level) + localCell;
                MenuItem currMenuItem = new MenuItem(currLevel, item);
                this.addMenu(currMenuItem);
                localCell++;
            }
        }

    }

    private byte[] serialize(){
        ByteArrayOutputStream baos = null;
        try {
            baos =  new ByteArrayOutputStream();
            // Each block holds the level padded to four digits and BCD-packed (level "01" becomes
            // "0001"), one child-flag byte, a BCD name length, the GBK name bytes and the E code.
            for(MenuItem m: container){
                //写入层码
                baos.write(ISOUtils.str2bcd(ISOUtils.padleft(m.level, 4, '0'),true));
                //写入菜单是否存在子菜单
                baos.write(m.hasChild ? HASCHILD : HASNOCHILD);
                //写入菜单名称
                byte[] menu = null;
                try {
                    menu = m.menuName.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    throw new DeviceRTException(-100,"not support GBK?",e);
                }
                // The limit is on GBK bytes, not characters: ten Chinese characters take 20 bytes
                // and pass, while eleven fail.
                if (menu.length > 20) {
                    throw new DeviceRTException(-105,"conotent length should be below to 20!"+menu.length);
                }
                baos.write(ISOUtils.intToBCD(menu.length,4,true));
                baos.write(menu);

                //写入菜单E码
                if (m.eCode.length() > 5) {
                    throw new DeviceRTException(-105,"eCode length be below to 5!"+m.eCode.length());
                }
                // A short E code is sent left-padded, so "12" goes out as "00012"; it is encoded
                // with the platform default charset.
                baos.write(ISOUtils.padleft(m.eCode,5,'0').getBytes());
            }

            return baos.toByteArray();
        }catch (DeviceRTException e1) {
            throw e1;
        } catch (Exception e2) {
            throw new DeviceRTException(-105,"failed to serialze menu!",e2);
        }finally {
            if (baos != null) {
                try {baos.close();} catch (IOException e) {}
            }
        }

    }

    // Written as one byte through ByteArrayOutputStream.write(int).
    private static final int HASCHILD = 1;
    private static final int HASNOCHILD = 0;

    /**
     * 辅助类
     */
    static class MenuItem {
        //层码
        private String level;
        //menu的原始对象引用,便于初始化。
        private Menu menu;
        //菜单的名称.
        private String menuName;
        //菜单E码
        private String eCode;
        //是否存在子菜单
        private boolean hasChild;

        /**
         * Copies the name, the E code and whether the menu is a non-leaf at construction time;
         * later changes to the Menu do not reach the payload.
         */
        MenuItem(String level, Menu menu) {
            this.level = level;
            this.menu = menu;
            menuName = menu.getMenuName();
            eCode = menu.getECode();
            this.hasChild = !menu.isLeaf();
        }

        @Override public String toString() {
            return "menuref:[level:"+level+",menu:"+menu+"]";
        }
    }

    // Reply made of one key byte followed by a five-character E code.
    @TaskMarker
    public static class MenuKeyResult extends SuccessResult {

        private static final int KEY_CANCEL = 0x1B;
        @FieldBinding(name = "返回按键", index = 0, maxLength = 1,fixedLength = 1,
                      serializer = IntegerSerializer.class)
        private int keycode;

        @FieldBinding(name = "返回的处理码", index = 1, maxLength = 5,fixedLength = 5,
                      serializer = StringSerializer.class)
        private String eCode;

        /**
         * True only when the key byte is 0x1B, the ASCII escape code.
         */
        public boolean isCancel(){
            return keycode == KEY_CANCEL;
        }

        public String getECode(){
            return eCode;
        }


    }

    /**
     * 返回执行结果的菜单map,方面程序对整个menu的态势遍历。
     */
    public Map<String,Menu> getMenuContext(){
        // HashMap.clone is shallow: callers get their own map, so adding or removing keys does not
        // affect this command, but the Menu objects are shared.
        return (Map<String, Menu>) menucontext.clone();
    }



}
