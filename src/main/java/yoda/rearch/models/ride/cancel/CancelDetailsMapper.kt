/*
 * Converts a PreCancelResponse into CancelDetails by copying top-level fields and the nested final
 * popup fields.
 */
package yoda.rearch.models.ride.cancel

import com.lorvinor.customer.model.PreCancelResponse

/**
 * If finalPopupData is null, then header, staticText, subHeader, carCategoryImgUrl and actionItems
 * all become null.
 */
fun PreCancelResponse.toCancelDetails(): CancelDetails {
  // The response's own header becomes title, while header comes from the popup.
  return CancelDetails(
      reasonKey = null,
      reasonsMap = null,
      reasonCta =  this.actionItems?.map {
        ActionItem(it.text, it.action)
      },
      title = this.header,
      header = this.finalPopupData?.header,
      staticText = this.finalPopupData?.staticText,
      subHeader = this.finalPopupData?.subHeader,
      carCategoryImgUrl = this.finalPopupData?.carCategoryImgUrl,
      driverImgUrl = this.driverImgUrl,
      actionItems = this.finalPopupData?.actionItems?.map {
        ActionItem(it.text, it.action)
      }
  )
}
