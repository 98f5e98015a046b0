/*
 * Scans the content one character at a time, buffering text in curr and flushing it at each brace;
 * e.g. "a{x}b" with x→u gives TEXT a, IMAGE u, TEXT b.
 */
package com.lorvinor.composeui.models

/**
 * Splits the content into text, image and lottie items: text inside `{...}` is a key
 * looked up in [RawSpannableInfo.imgMap]; the key "lottie1" yields a lottie item.
 */
fun RawSpannableInfo?.parse(): SpannedTextData {
    val result = mutableListOf<SpannedItems>()
    var curr = ""

    // A null receiver or null content gives an empty list, keeping any colors present.
    if(this == null || this.content == null)
        return SpannedTextData(emptyList(), this?.bgColor, this?.textColor)

    val content: CharSequence = this.content
    for (i in content.indices) {
        when (val ch = content[i]) {
            '{' -> {
                // Text before an opening brace is emitted even when empty, so "{x}" starts with an
                // empty TEXT item.
                result.add(SpannedItems(type = SpannedType.TEXT, data = curr))
                curr = ""
            }
            '}' -> {
                // Keys missing from imgMap, or a null map, are dropped without emitting anything.
                if(this.imgMap?.containsKey(curr) == true) {
                    if (curr.contentEquals("lottie1")) {
                        result.add(SpannedItems(type = SpannedType.LOTTIE, data = this.imgMap[curr]))
                    } else {
                        result.add(SpannedItems(type = SpannedType.IMAGE, data = this.imgMap[curr]))
                    }
                }
                curr = ""
            }
            else -> {
                curr += ch.toString()
            }
        }
    }
    // Trailing text that is only whitespace is discarded, unlike text flushed at a brace.
    if(curr.isNotBlank())
        result.add(SpannedItems(type = SpannedType.TEXT, data = curr))

    return SpannedTextData(result, this.bgColor, this.textColor)
}
