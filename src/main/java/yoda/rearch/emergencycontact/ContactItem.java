package yoda.rearch.emergencycontact;

/**
 * One row of the emergency contact list: a saved contact, or the trailing row that opens the
 * contact picker (addButton). The phone number is the key the letter tile takes its colour from,
 * so a contact keeps its colour whatever its name.
 */
public class ContactItem {

    public String name;

    public String phone;

    public String colorKey;

    public boolean sharing;

    public boolean addButton;

    public ContactItem(String name, String phone, boolean sharing) {
        this.name = name;
        this.phone = phone;
        this.colorKey = phone;
        this.sharing = sharing;
    }

    /** The add row has an empty name and number: the screen compares a picked number with every row's. */
    public ContactItem(boolean addButton) {
        this("", "", false);
        this.addButton = addButton;
    }
}
