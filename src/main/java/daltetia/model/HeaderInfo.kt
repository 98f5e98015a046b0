/*
 * Holds an optional group header and its CategoryHeaderInfo as one CategoryInfo.
 */
package daltetia.model

data class HeaderInfo(val groupHeader: String?, val info: CategoryInfo.CategoryHeaderInfo?) : CategoryInfo()
