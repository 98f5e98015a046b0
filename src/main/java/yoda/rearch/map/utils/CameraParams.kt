package yoda.rearch.map.utils

/**
 * A camera move for [yoda.rearch.map.MapController.moveCamera]; built as a [CameraUpdateModel].
 */
object CameraParams {
    class Builder : CameraUpdateModel.Builder()
}
