/*
 * Gson-mapped feature settings for a category: delivery instructions, checkbox text,
 * specifications, category metadata and popup blocker flags. Every field is nullable, so a missing
 * JSON key leaves it null.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * popupBlockers maps string keys to Boolean flags.
 */
data class CategoryFeatureSummaryConfig(@SerializedName("delivery_instructions") val deliveryInstructions : DeliveryInstructionConfig?,
                                        @SerializedName("checkbox_text") val checkBoxConfig : CheckBoxConfig?,
                                        @SerializedName("specifications") val specificationsConfig : SpecificationsConfig?,
                                        @SerializedName("category_metadata") val categoryMetadata : CategoryMetadataConfig?,
                                        @SerializedName("popup_blockers") val popupBlockers : HashMap<String,Boolean>?)
