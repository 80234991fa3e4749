/*
 * Builds a certified-authentication request that carries one mode byte and up to 256 bytes of
 * data, and names CertifiedAuthResponse as its reply through TaskBinding. Only the SYMMETRIC model
 * yields a command. The response then exposes the output data, plus up to 24 bytes of additional
 * data, through plain getters.
 */
package com.newland.me.security;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = { -15, 3 }, responseClass = CertifiedAuthCommand.CertifiedAuthResponse.class)
public class CertifiedAuthCommand extends AbstractCommand {

	/**
	 * 认证模式
	 */
	@FieldBinding(name = "认证模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
	private byte authType;
	/**
	 * 认证数据
	 */
	@FieldBinding(name = "认证数据", index = 1, maxLength = 256, serializer = ByteArraySerializer.class)
	private byte[] authData;

	// SYMMETRIC sets mode byte 1 and keeps authData by reference. ASYMMETRIC and any other value
	// throw DeviceInvokeException before a command exists, and a null model throws
	// NullPointerException from the switch.
	public CertifiedAuthCommand(CertifiedModel certifiedModel, byte[] authData) {
		switch (certifiedModel) {
			case SYMMETRIC:
				authType = 1;
				this.authData = authData;
				break;
			case ASYMMETRIC:
				throw new DeviceInvokeException("not support asymmetric mode yet!" + certifiedModel);
			default:
				throw new DeviceInvokeException("illegal argument!" + certifiedModel);
		}
	}

	@TaskMarker
	public static class CertifiedAuthResponse extends SuccessResult {

		/**
		 * 认证输出数据
		 */
		@FieldBinding(name = "认证输出数据", index = 0, maxLength = 256, serializer = ByteArraySerializer.class)
		private byte[] authData;

		/**
		 * 附加数据
		 */
		@FieldBinding(name = "附加数据", index = 1, maxLength = 24, serializer = ByteArraySerializer.class)
		private byte[] additionalData;

		public byte[] getAuthData() {
			return authData;
		}

		public byte[] getAdditionalData() {
			return additionalData;
		}
	}
}
