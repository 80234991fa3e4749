package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Root;

/**
 * One entry of a reply's list; its fields are the ones its readers use.
 */
@Root(strict = false)
public class RegionData {
}
