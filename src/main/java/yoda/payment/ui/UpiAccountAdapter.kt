/*
 * Shows UPI accounts in a RecyclerView, one row each, with the bank name, the account number after
 * an "a/c" prefix, a bank logo loaded by Glide and a badge marking the default account. The
 * adapter decides per position whether the account matches the optional default account and passes
 * that flag to the holder's bind. A tap on a row hands that row's account to the listener.
 */
package yoda.payment.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorvinor.customer.databinding.UpiAccountItemBinding
import com.razorpay.upi.UpiAccount
import yoda.payment.model.OlaUpiAccount
import yoda.payment.model.isEqual

class UpiAccountAdapter(
    private val accountList: List<UpiAccount>,
    private val listener: ResultCallback<UpiAccount>,
    private val defaultAccount: OlaUpiAccount?
) : RecyclerView.Adapter<UpiAccountAdapter.UpiAccountViewHolder>() {

    /**
     * return number of items
     */
    override fun getItemCount(): Int = accountList.size

    /**
     * on bind view holder pass args
     */
    override fun onBindViewHolder(holder: UpiAccountViewHolder, position: Int) {
        // The null check comes first, so when no default account is given, no row shows the badge
        // and isEqual is never called.
        holder.bind(accountList[position], defaultAccount != null && accountList[position].isEqual(defaultAccount))
    }

    /**
     * on create view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpiAccountViewHolder {
        // attachToRoot is false because RecyclerView attaches each row itself.
        val binding = UpiAccountItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UpiAccountViewHolder(binding)
    }

    inner class UpiAccountViewHolder(private val binding: UpiAccountItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(account: UpiAccount, isDefault: Boolean) {
            with(binding) {
                account.apply {
                    title.text = bankName
                    subTitle.text = "a/c $accountNumber"
                    Glide.with(itemView).load(account.bankLogoURL).into(iconImage)
                    // Both branches set visibility because holders are recycled; a reused row
                    // could otherwise keep a stale badge from an earlier account.
                    if (isDefault) {
                        defaultFlag.visibility = View.VISIBLE
                    } else {
                        defaultFlag.visibility = View.GONE
                    }
                    // root for click listener.
                    root.setOnClickListener {
                        // The account is captured at bind time, and each rebind replaces the click
                        // listener, so a recycled row always reports its current account.
                        listener.onResult(account)
                    }
                }
            }
        }

    }


}
