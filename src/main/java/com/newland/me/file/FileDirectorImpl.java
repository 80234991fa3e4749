/*
 * Gives a device file a handle-based interface by turning each call into a request sent through
 * the transceiver passed in. The constructor opens the file with mode 1 and stores the handle the
 * device returns. close, getPos, read and setPos then send that stored handle, while length sends
 * the file name instead. Construction must therefore finish before any other call, and close
 * belongs last because the other calls keep reusing the stored handle.
 */
package com.newland.me.file;

import com.newland.mtype.module.common.fileio.DeviceFileDirector;

public class FileDirectorImpl implements DeviceFileDirector {
	com.newland.mtypex.transport.Transceiver transceiver;
	String fileName;
	/**
	 * Starts at -1 and is replaced by the device's handle once the open request in the constructor
	 * returns.
	 */
	int handle=-1;

	public FileDirectorImpl(com.newland.mtypex.transport.Transceiver transceiver,String fileName) {
		this.transceiver = transceiver;
		this.fileName=fileName;
		// Opening happens during construction, so a built object already holds a handle; mode 1 is
		// passed through as given.
		com.newland.mtypex.task.TaskResult response = transceiver
				.transmit(new FileOpenRequest(fileName,1));
		// A failed result that carries an error is rethrown as an unchecked exception holding that
		// error.
		if (!response.isSuccess()) {
			if(response.getError()!=null)
				throw new RuntimeException(response.getError());
		}
		// The cast matches the responseClass that FileOpenRequest's TaskBinding names.
		handle=((FileOpenRequest.FileOpenResponse)response).getHandle();
	}

	/* (non-Javadoc)
	 * @see com.newland.mtype.module.common.fileio.DeviceFileDirector#close()
	 */
	@Override
	public void close() {
		// Sends the stored handle; the reply is not inspected.
		transceiver.transmit(new FileCloseRequest(handle));
	}

	/* (non-Javadoc)
	 * @see com.newland.mtype.module.common.fileio.DeviceFileDirector#getHandler()
	 */
	@Override
	public int getHandler() {
		return handle;
	}

	/* (non-Javadoc)
	 * @see com.newland.mtype.module.common.fileio.DeviceFileDirector#getName()
	 */
	@Override
	public String getName() {
		return fileName;
	}

	/* (non-Javadoc)
	 * @see com.newland.mtype.module.common.fileio.DeviceFileDirector#getPos()
	 */
	@Override
	public int getPos() {
		// The position is fetched from the device for this handle on every call, decoded from a
		// two-byte field.
		FilePositionRequest.FilePositionResponse response=(FilePositionRequest.FilePositionResponse)transceiver
				.transmit(new FilePositionRequest(handle));
		return response.getPosition();
	}

	/* (non-Javadoc)
	 * @see com.newland.mtype.module.common.fileio.DeviceFileDirector#length()
	 */
	@Override
	public int length() {
		// Looked up by name rather than handle, so it is independent of the open handle.
		FileLengthRequest.FileLengthResponse response=(FileLengthRequest.FileLengthResponse)transceiver
				.transmit(new FileLengthRequest(fileName));
		return response.getLength();
	}

	/* (non-Javadoc)
	 * @see com.newland.mtype.module.common.fileio.DeviceFileDirector#read(byte[])
	 */
	@Override
	public int read(byte[] buffer) {
		// Requests as many bytes as the buffer holds. The device may return fewer: a 512-byte
		// buffer with 100 bytes returned fills buffer[0..99], leaves the rest untouched and
		// returns 100.
		FileReadRequest.FileReadResponse response=(FileReadRequest.FileReadResponse)transceiver
				.transmit(new FileReadRequest(handle, buffer.length));
		byte[] readBuffer = response.getData();
		System.arraycopy(readBuffer, 0, buffer, 0, readBuffer.length);
		return readBuffer.length;
	}

	/* (non-Javadoc)
	 * @see com.newland.mtype.module.common.fileio.DeviceFileDirector#setPos(int)
	 */
	@Override
	public void setPos(int pos) {
		// The given position is sent as the offset, with mode 1; the reply is not checked.
		transceiver.transmit(new FileSeekRequest(handle, pos, 1));
	}

	/* (non-Javadoc)
	 * @see com.newland.mtype.module.common.fileio.DeviceFileDirector#write(byte[])
	 */
	@Override
	public void write(byte[] buffer) {
		// 未实现

	}

}
