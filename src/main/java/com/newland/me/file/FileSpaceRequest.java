/*
 * Asks the device for filesystem space under command code {-63, 11}. The request has no fields.
 * The reply decodes two eight-byte values into unusedSpace and usedSpace, each stored in an int.
 */
package com.newland.me.file;

import com.newland.me.codec.Int64Serializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 *@description: 获取文件系统空间信息请求
 */
@TaskBinding(code = { -63, 11 }, responseClass = FileSpaceRequest.FileSpaceResponse.class)
public class FileSpaceRequest extends AbstractCommand {

	@TaskMarker
	public static class FileSpaceResponse extends SuccessResult {
		/**
		 * 未使用磁盘空间
		 */
		@FieldBinding(description = "未使用磁盘空间", index = 0, maxLength = 8, minLength = 8, serializer = Int64Serializer.class)
		private int unusedSpace;
		
		/**
		 * 使用磁盘空间
		 */
		@FieldBinding(description = "使用磁盘空间", index = 1, maxLength = 8, minLength = 8, serializer = Int64Serializer.class)
		private int usedSpace;

		public int getUsedSpace() {
			return usedSpace;
		}

		public int getUnusedSpace() {
			return unusedSpace;
		}

		/**
		 * The total is computed here rather than sent by the device: 300 used plus 700 unused
		 * returns 1000.
		 */
		public int getTotalSpace() {
			return usedSpace + unusedSpace;
		}

	}
}
