package yoda.rearch.map.utils

/**
 * A camera move for [yoda.rearch.map.MapController.moveCamera]; built as a [CameraUpdateModel].
 */
object CameraOptions {
    class Builder : CameraUpdateModel.Builder()
}
