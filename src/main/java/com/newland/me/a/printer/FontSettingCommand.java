/*
 * Builds the printer command sent under code 0x1b,0x53 that carries three one-byte enum
 * parameters: the literal type, the font setting scope and the font type. Each parameter is turned
 * into bytes by its own nested EnumSerializer subclass. The values are fixed at construction and
 * written in FieldBinding index order 0, 1, 2. The device answer maps to FontSettingResult, which
 * adds no fields to SuccessResult, so the caller learns only success or failure.
 */
package com.newland.me.a.printer;

import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 字体设置命令
 */
@TaskBinding(code={0x1b,0x53},responseClass=FontSettingCommand.FontSettingResult.class)
public class FontSettingCommand extends AbstractCommand {
	@FieldBinding(index=0,maxLength=1,minLength=1,serializer=LiteralTypeCodec.class,description="中文/西文标识")
	private LiteralType literalType;
	
	@FieldBinding(description="",index=1,maxLength=1,minLength=1,serializer=FontSettingScopeCodec.class)
	private FontSettingScope fontSettingScope;
	
	@FieldBinding(description="",index=2,maxLength=1,minLength=1,serializer=FontTypeCodec.class)
	private FontType fontType;
	
	
	
	// All three arguments are stored as given, with no null check, and are read only when the
	// command is serialised.
	public FontSettingCommand(LiteralType literalType,FontSettingScope fontSettingScope,FontType fontType) {
		this.literalType=literalType;
		this.fontSettingScope = fontSettingScope;
		this.fontType=fontType;
	}

	@TaskMarker
	public static class FontSettingResult extends SuccessResult{}
	
	public static class LiteralTypeCodec extends EnumSerializer{
		public LiteralTypeCodec() {
			super(LiteralType.class,new byte[][]{
			});
		}
	}
	public static class FontSettingScopeCodec extends EnumSerializer{
		public FontSettingScopeCodec() {
			super(FontSettingScope.class,new byte[][]{
			});
		}
	}
	
	public static class FontTypeCodec extends EnumSerializer{
		public FontTypeCodec() {
			super(FontType.class,new byte[][]{
			});
		}
	}
}
