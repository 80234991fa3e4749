/*
 * Exposes device file operations by turning each call into a request object sent over the
 * Transceiver given at construction, then casting the reply to the matching response type to read
 * its result. Directory access is handed to a FileDirectorImpl that shares the same Transceiver,
 * so directory and file requests travel over one channel.
 */
package com.newland.me.module.fileio;

import com.newland.me.file.FileDeleteRequest;
import com.newland.me.file.FileDirectorImpl;
import com.newland.me.file.FileExistsRequest;
import com.newland.me.file.FileExistsRequest.FileExistsResponse;
import com.newland.me.file.FileRenameRequest;
import com.newland.me.file.FileSpaceRequest;
import com.newland.me.file.FileSpaceRequest.FileSpaceResponse;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.fileio.DeviceFileDirector;
import com.newland.mtype.module.common.fileio.DeviceFileIO;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.transport.Transceiver;

import java.nio.channels.FileChannel;

public class FileIOModule extends AbstractModule  implements DeviceFileIO {
	/**
	 * Channel for every request this module sends and for each director returned by openDirect; it
	 * is set once in the constructor and never replaced.
	 */
	private Transceiver transceiver;
	public FileIOModule(AbstractDevice moduleContext,Transceiver transceiver){
		super(moduleContext);
		this.transceiver = transceiver;
	}
	@Override
	public void close(String filename) {

	}

	@Override
	public void delete(String filepath) {
		// The reply from send is ignored, so a caller gets no indication back from this method
		// itself.
		this.transceiver.send(new FileDeleteRequest(filepath));
	}

	@Override
	public boolean exists(String filepath) {
		// The cast assumes the reply to a FileExistsRequest is a FileExistsResponse; any other
		// reply type fails with ClassCastException before getExists is read.
		FileExistsResponse f = (FileExistsResponse) this.transceiver.send(new FileExistsRequest(filepath));
		return f.getExists();
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_FILEIO;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public FileChannel open(String filepath) {

		return null;
	}

	@Override
	public DeviceFileDirector openDirect(String direct) {
		return new FileDirectorImpl(this.transceiver,direct);
	}

	@Override
	public void rename(String oldName, String newName) {
		this.transceiver.send(new FileRenameRequest(oldName,newName));
	}

	@Override
	public int totalSpace() {
		// Each call sends its own FileSpaceRequest, so calling totalSpace and then usedSpace makes
		// two separate round trips rather than reading one snapshot.
		FileSpaceResponse f = (FileSpaceResponse) this.transceiver.send(new FileSpaceRequest());
		return f.getTotalSpace();
	}

	@Override
	public int usedSpace() {
		FileSpaceResponse f = (FileSpaceResponse) this.transceiver.send(new FileSpaceRequest());
		return f.getUsedSpace();
	}

}
