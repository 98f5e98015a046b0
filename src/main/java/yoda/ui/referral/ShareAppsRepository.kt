/*
 * Collects the apps that can receive shared plain text and wraps them, with two fixed entries,
 * into LiveData for the share sheet. Activities answering ACTION_SEND for text/plain are queried
 * from the PackageManager on each call, and each gets a bundled icon when its package or label
 * contains a known keyword, otherwise its own icon. The list starts with the copy-code entry and
 * ends with the more entry, with the resolved activities in between in the order the query returns
 * them.
 */
package yoda.ui.referral

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.R
import java.lang.ref.WeakReference

class ShareAppsRepository(private val context: WeakReference<Context>) {
    /**
     * Keywords are checked top to bottom and the first hit wins; for example, a label "SMS Email"
     * contains "sms" before "email" is tried, so it gets ic_sms. -1 marks no match and makes the
     * method return null, which the caller replaces with the activity's own icon.
     */
    private fun getAppIcon(context: Context, packageName: String, appName: String): Drawable? {
        val res = when {
            isAppMatch("gmail", packageName, appName) -> R.drawable.ic_gmail
            isAppMatch("facebook", packageName, appName) -> R.drawable.ic_facebook
            isAppMatch("messenger", packageName, appName) -> R.drawable.ic_messenger
            isAppMatch("sms", packageName, appName) -> R.drawable.ic_sms
            isAppMatch("twitter", packageName, appName) -> R.drawable.ic_twitter
            isAppMatch("telegram", packageName, appName) -> R.drawable.ic_telegram
            isAppMatch("whatsapp", packageName, appName) -> R.drawable.ic_whatsapp
            isAppMatch("instagram", packageName, appName) -> R.drawable.ic_insta_direct
            isAppMatch("email", packageName, appName) -> R.drawable.ic_email
            else -> -1
        }
        return if (res != -1) AppCompatResources.getDrawable(context, res)
        else null
    }

    fun getShareApps(): LiveData<List<InstalledApp>> {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        val appsList = arrayListOf<InstalledApp>()
        val context = this.context.get()
        // If the context has been collected, an empty list is returned, without even the copy-code
        // and more entries.
        if (context == null) return MutableLiveData(appsList)
        appsList.add(
            InstalledApp(
                context.getString(R.string.text_copy_code),
                ContextCompat.getDrawable(context, R.drawable.ic_copy_to_clipboard),
                context.getString(R.string.copy_package_name)
            )
        )
        val packageManager: PackageManager? = context.packageManager
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY
        val resInfos = packageManager?.queryIntentActivities(shareIntent, 65536) as List<ResolveInfo>
        resInfos.forEach {
            // Results without activityInfo are skipped, since both the package name and the icon
            // lookup need it.
            if (it.activityInfo != null) {
                val name = it.loadLabel(packageManager).toString()
                val icon = getAppIcon(context, it.activityInfo.packageName, name)
                    ?: it.loadIcon(packageManager)
                appsList.add(
                    InstalledApp(
                        name,
                        icon,
                        it.activityInfo.packageName
                    )
                )
            }
        }
        appsList.add(
            InstalledApp(
                context.getString(R.string.text_more),
                ContextCompat.getDrawable(context, R.drawable.ic_more),
                context.getString(R.string.more_package_name)
            )
        )
        return MutableLiveData(appsList)
    }
}
