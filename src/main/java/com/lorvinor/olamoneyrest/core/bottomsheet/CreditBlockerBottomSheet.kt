/*
 * Shows a credit offer tile in a bottom-sheet dialog that cannot be closed by touching outside it.
 * onCreateView inflates the layout and looks up every view, then bindTile fills in texts, colours
 * and images from the tile. After that, the tile type picks which benefits list, if any, is filled
 * with copies of the tile's benefits. Cancel logs an event and dismisses the dialog, confirm logs
 * an event and hands the tile to the listener, and adapter taps run the matching benefit's action.
 * Images are downloaded on a short-lived worker thread and set on the main looper.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.adapters.BenefitsListAdapter
import com.lorvinor.olamoneyrest.core.adapters.CreditBenefitsTaggedAdapter
import com.lorvinor.olamoneyrest.core.facilitators.ValueListener
import com.lorvinor.olamoneyrest.models.responses.CreditBenefits
import com.lorvinor.olamoneyrest.models.responses.CreditConsentBenefitsListWise
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct.Tile
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils

import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.jvm.internal.Ref

/**
 * handleBottomSheet receives the tile when confirm is tapped. crossSellProduct is the tile that
 * drives every view, event and benefit action here.
 */
class CreditBlockerBottomSheet(private val handleBottomSheet: BlockerListener,
                               private var crossSellProduct: Tile) : BottomSheetDialogFragment(),
        View.OnClickListener, ValueListener {
    /**
     * Set only in bindTile. When bindTile is called from onCreateView, this is the same tile as
     * crossSellProduct.
     */
    lateinit var mblocker: Tile
    lateinit var mtick: ImageView
    lateinit var mprotectionage: TextView
    lateinit var mcancelbutton: Button
    lateinit var mconfirmbutton: Button
    lateinit var sessionInfo: OMSessionInfo
    lateinit var mView: View
    lateinit var mrecylerview: RecyclerView
    lateinit var mcreditconsentrecylerview: RecyclerView
    lateinit var madapter: CreditBenefitsTaggedAdapter
    lateinit var mcreditconsentadapter: BenefitsListAdapter
    lateinit var mimage: ImageView
    lateinit var mdesctext: TextView
    lateinit var mheader: TextView
    lateinit var mProductDescription: TextView
    private var source: String = ""
    lateinit var mbenefitsHeader: TextView
    lateinit var genericBottomSheetLayout: LinearLayout
    /**
     * Compared with the tile type to show the vertical list and the benefits header. defaultType
     * selects the horizontal tagged list instead, and a type matching neither fills no list.
     */
    private var consentType = "infosheet_bureau_consent"
    private var defaultType = "blocker_default"

    /**
     * Builds fresh CreditBenefits with only title, titleColor and icon, keeping their order and
     * count. A null tile or null benefits gives an empty list. Actions are not copied, so
     * onSelected reads them from crossSellProduct at the same index.
     */
    private fun copyBenefits(tile: Tile?): ArrayList<CreditBenefits> {
        val copientList = ArrayList<CreditBenefits>()
        if (tile?.benefits == null)
            return copientList
        for (benefits in tile.benefits){
            val copyBenefit = CreditBenefits()
            copyBenefit.title = benefits.title
            copyBenefit.titleColor = benefits.titleColor
            copyBenefit.icon = benefits.icon
            copientList.add(copyBenefit)
        }
        return copientList
    }

    /**
     * Copies only title and titleColor from each list-wise benefit, in order. A null tile returns
     * an empty list.
     */
    private fun copyConsentBenefits(creditConsentResponse: Tile?): ArrayList<CreditConsentBenefitsListWise>{
        val copientList =  ArrayList<CreditConsentBenefitsListWise>()
        if (creditConsentResponse== null)
            return copientList

        for (benefits in creditConsentResponse.benefitsListwise){
            val copyBenefit = CreditConsentBenefitsListWise()
            copyBenefit.title = benefits.title
            copyBenefit.titleColor = benefits.titleColor
            copientList.add(copyBenefit)

        }
        return copientList


    }

    // Downloads the image on a background thread and sets it on the main thread.
    private fun loadImageAsync(highlightedImage: String, imageView: ImageView) {
        // Each call gets its own executor. shutdown right after execute still lets the queued
        // download finish, after which the thread ends.
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        // Holder shared by the worker thread, which fills it, and the main-thread callback, which
        // reads it.
        val bitmapRef = Ref.ObjectRef<Bitmap?>()
        executor.execute { decodeImage(highlightedImage, bitmapRef, handler, imageView) }
        executor.shutdown()
    }
    /**
     * The position indexes the original benefits, which match the copied list given to the
     * adapter. For example, tapping the third card gives position 2 and runs benefits[2].action. A
     * null action does nothing.
     */
    override fun onSelected(position: Int) {
        if (crossSellProduct.benefits!=null && crossSellProduct.benefits[position].action != null){
            Utils.handleAction(context,activity,null,crossSellProduct.benefits[position].action,-1)
        }
    }
    override fun onClick(v: View?) {

        when (v?.id) {

            // html_tv only logs here; clicks on links inside it are handled by the
            // LinkMovementMethod set in bindTile.
            ViewIds.cancel_button -> {
                EventTagger.trackCreditContext("blocker_negative_cta", context, crossSellProduct.type)
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // host's state has been saved.
                dismissAllowingStateLoss()
            }
            ViewIds.confirm_button -> {
                EventTagger.trackCreditContext("blocker_positive_cta", context, crossSellProduct.type)
                // The sheet is not dismissed here; what happens next is up to the listener.
                handleBottomSheet.onCrossSellTileClick(crossSellProduct)
            }
            ViewIds.html_tv -> EventTagger.trackCreditEvent("ps_blocker_t&c_click", context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(LayoutIds.credit_blocker, container, false)
        mtick = mView.findViewById(ViewIds.tick_iv)
        mprotectionage = mView.findViewById(ViewIds.protection_age_tv)
        mheader = mView.findViewById(ViewIds.protection_header_tv)
        mProductDescription = mView.findViewById(ViewIds.tv_product_des)
        mdesctext = mView.findViewById(ViewIds.html_tv)
        mimage = mView.findViewById(ViewIds.main_iv)
        mcancelbutton = mView.findViewById(ViewIds.cancel_button)
        mconfirmbutton = mView.findViewById(ViewIds.confirm_button)
        sessionInfo = OMSessionInfo.getInstance()
        mrecylerview = mView.findViewById(ViewIds.main_rl)
        mcreditconsentrecylerview = mView.findViewById(ViewIds.credit_connsent_rl)
        mbenefitsHeader = mView.findViewById(ViewIds.benefits_tv)
        genericBottomSheetLayout = mView.findViewById(ViewIds.generic_bottom_sheet_ll)
        mdesctext.setOnClickListener(this)
        // Must run after every findViewById above, because bindTile writes into these lateinit
        // views. Reading one that is not yet assigned throws UninitializedPropertyAccessException.
        bindTile(crossSellProduct)
        mrecylerview.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false)
        mcreditconsentrecylerview.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false)
        mcancelbutton.setOnClickListener(this)
        mconfirmbutton.setOnClickListener(this)
        dialog?.setCanceledOnTouchOutside(false)
        // The two type checks are independent ifs, so at most one list gets an adapter, since the
        // two type strings differ.
        if (crossSellProduct.type.equals(defaultType)) {
            madapter = CreditBenefitsTaggedAdapter(context,
                    copyBenefits(crossSellProduct), this)
            mrecylerview.adapter = madapter
            mrecylerview.visibility = View.VISIBLE
        }
        if (crossSellProduct.type.equals(consentType)) {

            mcreditconsentadapter = BenefitsListAdapter(context, copyConsentBenefits(crossSellProduct))
            mcreditconsentrecylerview.adapter = mcreditconsentadapter
            mcreditconsentrecylerview.visibility = View.VISIBLE
        }
        // Logged once per view creation, tagged with the tile type.
        EventTagger.trackCreditContext("blocker_shown", context, crossSellProduct.type)


        return mView
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, such
     * as one missing its leading "#".
     */
    fun bindTile(creditTransferResponse: Tile) {
        mblocker = creditTransferResponse
        mcancelbutton.text = mblocker.optOutButtonTitle
        mconfirmbutton.text = mblocker.optInButtonTitle
        mconfirmbutton.setTextColor(android.graphics.Color.parseColor(mblocker.optInButtonTitleColor))
        mheader.text = mblocker.title
        mProductDescription.text = mblocker.description
        // The highlighted line is shown only when both its text and its colour are present, so the
        // colour parse never sees a null here.
        if (mblocker.highlightedText != null && mblocker.highlightedTextColor != null) {
            mprotectionage.text = mblocker.highlightedText
            mprotectionage.setTextColor(android.graphics.Color.parseColor(mblocker.highlightedTextColor))
            mprotectionage.visibility = View.VISIBLE
        }
        if (mblocker.highlightedImage != null) {
            loadImageAsync(mblocker.highlightedImage, mtick)
            mtick.visibility = View.VISIBLE
        }
        // The main image is always requested. highlightedImage above starts a second, separate
        // download into the tick view.
        if (mimage != null) loadImageAsync(mblocker.image, mimage)

        if (creditTransferResponse.type.equals(consentType)) {
            mbenefitsHeader.text = mblocker.benefitsTitle
            mbenefitsHeader.visibility = View.VISIBLE
        }
        // The consent text is parsed as HTML, so anchors inside it become clickable through
        // LinkMovementMethod.
        mdesctext.text = Html.fromHtml(mblocker.consentText, -1)
        mdesctext.movementMethod = LinkMovementMethod.getInstance()

    }

    companion object {
        /**
         * Runs on the worker thread. It opens the URL stream, decodes it, closes the stream
         * through use, and then posts the result to the main looper. Any exception, such as a
         * malformed URL or a network failure, is printed and nothing is posted. If decodeStream
         * returns null for undecodable data, that null is posted and clears the view's image.
         */
        private fun decodeImage(url: String, bitmapRef: Ref.ObjectRef<Bitmap?>, handler: Handler, v: ImageView) {
            try {
                val employeeImgURL = URL(url)
                val connection = employeeImgURL.openStream()
                bitmapRef.element = connection.use { BitmapFactory.decodeStream(it) }
                handler.post { setBitmapOnView(v, bitmapRef) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Called through handler.post, so the ImageView is touched only on the main thread.
         */
        private fun setBitmapOnView(v: ImageView, bitmapRef: Ref.ObjectRef<Bitmap?>) {
            v.setImageBitmap(bitmapRef.element)
        }
    }
}
