package com.melvelia.libpboc.fetchdata;

/**
 * Asks for the equivalent track data of the IC card in the reader.
 */
public class IcTrackRequest {
}
