/*
 * Declares OtaUpdateManager, a class with no fields or methods.
 */
package com.melvelia.oaf.datahub.aio;

public class OtaUpdateManager {
}
