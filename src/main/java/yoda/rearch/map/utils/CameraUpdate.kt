package yoda.rearch.map.utils

/**
 * A camera move for [yoda.rearch.map.MapController.moveCamera]; built as a [CameraUpdateModel].
 */
object CameraUpdate {
    class Builder : CameraUpdateModel.Builder()
}
