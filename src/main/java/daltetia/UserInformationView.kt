/*
 * Shows an icon and a text over a solid background color, and inflates its layout into itself at
 * construction so the three child views are set before bindInfo is called.
 */
package daltetia

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvinor.customer.daltetia.R

/**
 * A view that displays an icon and a text on a colored background.
 */
class UserInformationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var imageView: AppCompatImageView
    private lateinit var txtView: AppCompatTextView
    private lateinit var rootLayout: ConstraintLayout

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val rootView = inflate(context, R.layout.user_information_view, this)
        imageView = rootView.findViewById(R.id.image_view)
        txtView = rootView.findViewById(R.id.text_view)
        rootLayout = rootView.findViewById(R.id.root_layout)
    }

    /**
     * Method to bind data/info to view
     */
    fun bindInfo(drawableId: Int, text: String, @ColorInt bgColor: Int) {

        txtView.text = text
        imageView.setImageResource(drawableId)
        // bgColor is a packed ARGB value such as 0xFF00FF00 for opaque green, not a color resource
        // id; it replaces whatever background root_layout had from the layout.
        rootLayout.setBackgroundColor(bgColor)

    }
}
