package com.newland.me.a.lcd;

import com.newland.me.codec.Int16Serializer;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * @class 包含的方法: 坐标写入
 */
@CommandEntity(code = { (byte) 0xa1, 0x04 }, responseClass = PointSetting.PointSettingResult.class)
public class PointSetting extends AbstractCommand {

	// An empty reply for the coordinate write.
	@ResponseEntity
	public static class PointSettingResult extends CommandResponse {

	}

	// A null point throws a NullPointerException.
	public PointSetting(Point point) {
		this.x = point.getX();
		this.y = point.getY();
	}

	// The field order on the wire comes from index, not from the order of declaration.
	@InstructionField(description = "X坐标", index = 0, serializer = Int16Serializer.class, maxLength = 2, fixedLength = 2)
	private int x;

	@InstructionField(description = "Y坐标", index = 1, serializer = Int16Serializer.class, maxLength = 2, fixedLength = 2)
	private int y;

}
