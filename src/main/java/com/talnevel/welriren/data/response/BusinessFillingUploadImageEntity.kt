/*
 * Holds one image slot of an upload form: an id, a title, the selected photo type, a Bitmap kept
 * in uploadUrl and a file path.
 */
package com.talnevel.welriren.data.response

import android.graphics.Bitmap

data class BusinessFillingUploadImageEntity(val id: Int = 0,
                                            var title: String? = null,
                                            var selectedPhotoType: Int,
                                            var uploadUrl: Bitmap? = null,
                                            var filePath: String? = null)
