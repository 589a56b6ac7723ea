/*
 * Serializable list record with a title, content text, a display time string and a numeric
 * timestamp.
 */
package com.xs.prompter.entity

import androidx.annotation.Keep
import java.io.Serializable

/**
 * @className PrompterEntity
 *
 */
@Keep
class PrompterEntity : Serializable {
     var title: String ?= null
     var content: String ?= null
     var time: String ?= null
     var timeDate: Long ?= 0
}
