/*
 * Shows the share targets as a list in a sheet and runs the matching share action when a row is
 * tapped. The apps list is filled from outside; each row's view type is picked by comparing its
 * display name with the localized copy-code and more strings, and that type picks one of three
 * holders sharing one row layout. A tap logs the package name through ReferralAnalytics, dismisses
 * the sheet via the dismissSheet callback, and then copies shareText to the clipboard, shares it
 * with the bound app, or opens a share with no target app.
 */
package yoda.ui.referral

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorvinor.customer.R
import com.lorvinor.customer.utils.StringUtils

class ShareAppAdapter(
    val context: Context,
    val shareText: String,
    val dismissSheet: () -> Unit
) :
    RecyclerView.Adapter<ShareAppAdapter.BaseShareViewHolder>() {

    val apps: MutableList<InstalledApp> = arrayListOf()

    override fun getItemCount(): Int = apps.size

    /**
     * Types are 0 for copy code, 1 for more and 2 for any other app, and onCreateViewHolder relies
     * on these same numbers. Matching is on the shown name, so an app whose label equals one of
     * those strings takes the same type.
     */
    override fun getItemViewType(position: Int): Int {
        val itemAppName = apps[position].appName
        return when (itemAppName) {
            context.getString(R.string.text_copy_code) -> 0
            context.getString(R.string.text_more) -> 1
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: BaseShareViewHolder, position: Int) {
        holder.bind(apps[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseShareViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> CopyCodeViewHolder(layoutInflater, parent)
            1 -> MoreOptionsViewHolder(layoutInflater, parent)
            else -> ShareViaAppViewHolder(layoutInflater, parent)
        }
    }

    private inner class CopyCodeViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        BaseShareViewHolder(inflater, parent) {

        override fun performAction() {
            super.performAction()
            StringUtils.copyToClipboard(
                context, shareText, "SHARE_TEXT",
                context.getString(R.string.msg_code_copied_to_clipboard)
            )
        }
    }

    private inner class ShareViaAppViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        BaseShareViewHolder(inflater, parent) {

        override fun performAction() {
            super.performAction()
            StringUtils.shareViaApp(context, shareText, boundApp)
        }
    }

    private inner class MoreOptionsViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        BaseShareViewHolder(inflater, parent) {

        override fun performAction() {
            super.performAction()
            StringUtils.shareViaApp(context, shareText, null)
        }
    }

    abstract inner class BaseShareViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.fragment_share_via_app_list_dialog_item,
                parent,
                false
            )
        ) {
        private val titleView: TextView = itemView.findViewById(R.id.text)
        private val iconView: AppCompatImageView = itemView.findViewById(R.id.app_icon)

        /**
         * Set on every bind, so a recycled holder refers to the app last shown in it;
         * ShareViaAppViewHolder passes it as the share target.
         */
        var boundApp: InstalledApp? = null
            private set

        open fun bind(installedApp: InstalledApp) {
            titleView.text = installedApp.appName
            this.boundApp = installedApp
            // The listener is replaced on each bind and captures this row's app, so a reused view
            // never reports the app it showed before.
            itemView.setOnClickListener {
                onItemClicked(installedApp, this, it)
            }
            Glide.with(iconView.context).load(installedApp.appIcon).into(iconView)
        }

        private fun onItemClicked(installedApp: InstalledApp, holder: BaseShareViewHolder, view: View){
            ReferralAnalytics.trackShareCodeVia(installedApp.packageName)
            holder.performAction()
        }

        /**
         * Subclasses call this first, so the sheet is dismissed before the clipboard or share
         * action runs.
         */
        open fun performAction() {
            dismissSheet()
        }
    }
}
