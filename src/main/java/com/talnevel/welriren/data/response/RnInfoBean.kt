/*
 * Holds the CERTIFICTYPE, FREEZESTATUS and ERRORIMAGENO text values that Simple XML reads from one
 * XML element into an immutable data class.
 */
package com.talnevel.welriren.data.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * With strict = false, unknown child tags are ignored, and with required = false, a missing tag
 * leaves its property null.
 */
@Root(name = "RNINFORMATIONRREEZE",strict = false)
data class RnInfoBean(
        @field:Element(name = "CERTIFICTYPE",required = false)
        @param:Element(name = "CERTIFICTYPE",required = false)
        val type:String?,
        @field:Element(name = "FREEZESTATUS",required = false)
        @param:Element(name = "FREEZESTATUS",required = false)
        val status:String?,
        @field:Element(name = "ERRORIMAGENO",required = false)
        @param:Element(name = "ERRORIMAGENO",required = false)
        val errorImageNo:String?
)
