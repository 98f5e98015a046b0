/*
 * Lists the device contacts in a RecyclerView built in code, whose rows call inviteContact when
 * tapped. Once the view exists, contacts load at once if READ_CONTACTS is already granted;
 * otherwise the permission is requested and they load on grant. Contacts come from a
 * fragment-scoped ContactsViewModel and are sorted by name. The SMS text comes from the
 * activity-scoped ReferralViewModel, so a denied permission leaves the list empty.
 */
package yoda.ui.referral

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import yoda.rearch.core.base.BaseFragment
import yoda.ui.factories.ReferralViewModelFactory
import yoda.ui.referral.model.ContactItemModel

/**
 * Sync-and-refer screen: reads the device contacts (once the contacts permission is granted) and
 * lists them; tapping one opens an SMS to that number with the referral share text.
 */
class ContactSyncFragment : BaseFragment() {

    private var contactsAdapter: ContactsAdapter? = null
    private var referralViewModel: ReferralViewModel? = null

    /**
     * Registered while the fragment is being constructed, as the Activity Result API needs. A
     * denial runs nothing.
     */
    private val contactsPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                loadContacts()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        contactsAdapter = ContactsAdapter { contact -> inviteContact(contact) }
        recyclerView.adapter = contactsAdapter
        // The share text comes from the referral template held by the activity-scoped view model.
        referralViewModel = ViewModelProvider(requireActivity(), ReferralViewModelFactory(context))[ReferralViewModel::class.java]
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            loadContacts()
        } else {
            contactsPermission.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    private fun loadContacts() {
        val contactsViewModel = ViewModelProvider(this, ContactsViewModelFactory(requireContext()))[ContactsViewModel::class.java]
        // Takes only the contacts value present right now. With none yet, it returns and the
        // adapter stays empty.
        val contacts = contactsViewModel.contacts.value ?: return
        // Contacts are held as a map, so only its values are listed, ordered by getContactName;
        // names "B", "A" show as "A", "B".
        contactsAdapter?.setContacts(contacts.values.sortedBy { it.getContactName() })
    }

    /**
     * Does nothing while no share text is known.
     */
    private fun inviteContact(contact: ContactItemModel) {
        val shareText = referralViewModel?.template?.value?.shareText ?: return
        // An smsto: uri with the number opens a messaging app addressed to it, and sms_body
        // prefills the referral text.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getContactNumber()))
        intent.putExtra("sms_body", shareText)
        // When no app handles smsto, resolveActivity returns null and the tap does nothing instead
        // of failing to start an activity.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }

    private class ContactsAdapter(private val onClick: (ContactItemModel) -> Unit) :
        RecyclerView.Adapter<ContactsAdapter.ContactHolder>() {

        private val contacts = ArrayList<ContactItemModel>()

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setContacts(items: List<ContactItemModel>) {
            contacts.clear()
            contacts.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false)
            return ContactHolder(view)
        }

        override fun onBindViewHolder(holder: ContactHolder, position: Int) {
            val contact = contacts[position]
            holder.name.text = contact.getDisplayName()
            holder.number.text = contact.getDisplayNumber()
            // The listener is set again on each bind, so a recycled row invites the contact it now
            // shows rather than an earlier one.
            holder.itemView.setOnClickListener { onClick(contact) }
        }

        override fun getItemCount(): Int = contacts.size

        class ContactHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * simple_list_item_2 supplies the two TextViews text1 and text2, used for name and
             * number.
             */
            val name = view.findViewById<View>(android.R.id.text1) as TextView
            val number = view.findViewById<View>(android.R.id.text2) as TextView
        }
    }
}
