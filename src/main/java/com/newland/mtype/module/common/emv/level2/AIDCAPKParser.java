/*
 * Declares one parsing step that reads an InputStream, plus getters for a version number, a list
 * of AIDConfig and a list of CAPublicKey.
 */
package com.newland.mtype.module.common.emv.level2;

import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;

import java.io.InputStream;
import java.util.List;

public interface AIDCAPKParser {
	public void parser(InputStream iStream);
	public int getVersion();
	public List<AIDConfig> getAids();
	public List<CAPublicKey> getCapks();
}
