package com.alibaba.wireless.security.avmpsdk;

/**
 * Resource ids
 */
public final class R {
	private R() {
		// Intentional empty constructor for utility class.
	}

	public static final class string {

		/**
		 * The application name
		 */
		public static final int app_name = 2131689523;

		private string() {
			// Intentional empty constructor for utility class.
		}
	}
}
