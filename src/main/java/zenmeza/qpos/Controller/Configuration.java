/*
 * Keeps six values that are fixed when the object is built; with only final fields and getters, an
 * instance never changes afterwards.
 */
package zenmeza.qpos.Controller;

/**
 * 一个厂商方案的参数，取自配置文件中的 corporation 节点
 */
final class Configuration {
	private final String schema;
	private final int tidlength;
	private final boolean isRandom;
	private final boolean isTradeCent;
	private final String extraEncoding;
	private final int pwdlength;

	/**
	 * Stores every argument exactly as given, with no checks: a null schema or extraEncoding, or a
	 * zero or negative length, is kept unchanged.
	 */
	public Configuration(String schema, int tidlength, boolean isRandom, boolean isTradeCent,
			String extraEncoding, int pwdlength) {
		this.schema = schema;
		this.tidlength = tidlength;
		this.isRandom = isRandom;
		this.isTradeCent = isTradeCent;
		this.extraEncoding = extraEncoding;
		this.pwdlength = pwdlength;
	}

	public String getSchema() {
		return schema;
	}

	public int getTidlength() {
		return tidlength;
	}

	public boolean isRandom() {
		return isRandom;
	}

	public boolean isTradeCent() {
		return isTradeCent;
	}

	public String getExtraEncoding() {
		return extraEncoding;
	}

	public int getPwdlength() {
		return pwdlength;
	}
}
