/*
 * Holds one contact-list row: a name, a number, an optional image, selection and header flags, and
 * an OlaStatus value. The name, image and header flag are fixed at construction. The number,
 * status and selection can change through setters. Equality, hashing and toString cover all six
 * fields, so any setter call changes how the item compares.
 */
package yoda.ui.referral.model

class ContactItemModel(
    private var contactName: String,
    private var contactNumber: String,
    private var contactImage: String? = null,
    private var isSelected: Boolean = false,
    private var isHeader: Boolean = false,
    private var OnOlaStatus: OlaStatus = OlaStatus.NA
) {

    fun getContactName(): String {
        return contactName
    }

    fun getContactNumber(): String {
        return contactNumber
    }

    fun getContactImage(): String? {
        return contactImage
    }

    /**
     * Returns contactName unchanged, the same value as getContactName; getDisplayNumber likewise
     * returns contactNumber unchanged.
     */
    fun getDisplayName(): String {
        return contactName
    }

    fun getDisplayNumber(): String {
        return contactNumber
    }

    fun getOlaStatus(): OlaStatus {
        return OnOlaStatus
    }

    fun isHeader(): Boolean {
        return isHeader
    }

    fun isSelected(): Boolean {
        return isSelected
    }

    /**
     * Selection state is part of equality, so calling setSelected makes an item unequal to a copy
     * that was otherwise identical.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactItemModel) return false
        if (contactName != other.contactName) return false
        if (contactNumber != other.contactNumber) return false
        if (contactImage != other.contactImage) return false
        if (isSelected != other.isSelected) return false
        if (isHeader != other.isHeader) return false
        if (OnOlaStatus != other.OnOlaStatus) return false
        return true
    }

    /**
     * The number, status and selection all feed the hash, so an item changed while held in a
     * HashSet or as a HashMap key is looked up under a different hash. A null image adds 0.
     */
    override fun hashCode(): Int {
        var result = contactName.hashCode()
        result = 31 * result + contactNumber.hashCode()
        result = 31 * result + (contactImage?.hashCode() ?: 0)
        result = 31 * result + (if (isSelected) 1 else 0)
        result = 31 * result + (if (isHeader) 1 else 0)
        result = 31 * result + OnOlaStatus.hashCode()
        return result
    }

    fun setContactNumber(contactNumber: String) {
        this.contactNumber = contactNumber
    }

    fun setOlaStatus(olaStatus: OlaStatus) {
        this.OnOlaStatus = olaStatus
    }

    fun setSelected(selected: Boolean) {
        this.isSelected = selected
    }

    override fun toString(): String {
        return "ContactItemModel(contactName=$contactName, contactNumber=$contactNumber, contactImage=$contactImage, isSelected=$isSelected, isHeader=$isHeader, OnOlaStatus=$OnOlaStatus)"
    }

}
