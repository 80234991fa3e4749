/*
 * Holds the type, value, explain and URL text of one SYSPARAMETER XML element, as read by Simple
 * XML.
 */
package com.talnevel.welriren.data.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each tag is declared on both the field and the constructor parameter, so Simple XML can build
 * the read-only vals through the constructor; an absent tag gives null.
 */
@Root(name = "SYSPARAMETER",strict = false)
data class SysParamBean(
        @field:Element(name = "PARAMETERTYPE",required = false)
        @param:Element(name = "PARAMETERTYPE",required = false)
        val type:String?,
        @field:Element(name = "PARAMETERVALUE",required = false)
        @param:Element(name = "PARAMETERVALUE",required = false)
        val value:String?,
        @field:Element(name = "PARAMETEEXPLAIN",required = false)
        @param:Element(name = "PARAMETEEXPLAIN",required = false)
        val explain:String?,
        @field:Element(name = "PARAMETERURL",required = false)
        @param:Element(name = "PARAMETERURL",required = false)
        val parameterurl:String?
)
