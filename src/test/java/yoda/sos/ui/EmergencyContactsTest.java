/*
 * Runs the add-contact flow on a StandIn backend that is started once for the class. The SOS
 * screen's add button starts AddEmergencyContactActivity, and the test builds that screen from the
 * started intent. Tapping the list's add row starts an ACTION_PICK, which the test answers with a
 * data uri that PhoneContacts resolves. Choreographer frames are paused, so idle moves the main
 * looper's clock in 300 ms steps and waitFor polls between those steps. texts flattens every
 * TextView's text into lines, and (?m) regexes use it to check that none of the listed literal
 * labels is the whole text of a view.
 */
package yoda.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import standin.Backend;
import standin.StandIn;

/** Emergency contacts from the SOS screen: "Add emergency contacts" opens the contacts screen, a contact picked from
 * the phone's contacts is saved on the stand-in, and the list loaded again from it shows the contact. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class EmergencyContactsTest {

    /**
     * Set once in startStandIn and used by the test to sign in.
     */
    private static Backend backend;

    /** The phone's contacts app: the picked row, with the number and name the screen reads. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns this one row, whatever the uri, projection or selection, with
            // the number column first and the display name second.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[] {"+91 98450 12345", "Meera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports the phone data item type for every uri.
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        /**
         * The screen only reads, so insert returns null and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void pickedContactIsSavedAndListed() {
        StandIn.signIn(backend, "9812345672", "Nisha");
        // The contacts screen's shimmer runs until the list loads; frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        Application app = ApplicationProvider.getApplicationContext();
        // Granted on the application before any screen is built, so the permission check for
        // reading contacts passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // From here on, content uris on ContactsContract.AUTHORITY are answered by PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

        Intent sosIntent = new Intent(app, SosActivity.class);
        sosIntent.putExtra("arg_source", "deeplink");
        SosActivity sos = Robolectric.buildActivity(SosActivity.class, sosIntent).setup().get();
        idle();
        // With (?m), ^ and $ match at each line of the texts output, so this fails only if a
        // listed label is a view's whole text.
        assertFalse(java.util.regex.Pattern.compile("(?m)^(Alert emergency contactdescription|Support|Support cta|Emergency header|Button description|Add emergency contacts button|Notify emergency contacts switch)$").matcher(texts(sos.getWindow().getDecorView())).find());
        sos.findViewById(R.id.addEmergencyContactsButtonWrapper).performClick();
        // Robolectric does not launch a started activity, so the intent is taken here and the
        // screen is built from it.
        Intent contactsIntent = shadowOf(sos).getNextStartedActivity();
        assertEquals(AddEmergencyContactActivity.class.getName(), contactsIntent.getComponent().getClassName());

        Activity contacts = Robolectric.buildActivity(AddEmergencyContactActivity.class, contactsIntent).setup().get();
        RecyclerView list = contacts.findViewById(R.id.ec_contact_list);
        // The list fills only after the backend answers, so it is polled rather than checked once.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The list gets a measure and layout pass so it binds its rows, and the add row can then
        // be found inside it.
        layout(list);
        String page = texts(contacts.getWindow().getDecorView());
        assertFalse(page, java.util.regex.Pattern.compile("(?m)^(Ec header title|Ec contact sub header1|Share ride)$").matcher(page).find());
        list.findViewById(R.id.add_ec_contact).performClick();
        // The add row must start the contact picker for a result, with the ACTION_PICK action.
        IntentForResult picker = shadowOf(contacts).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        // Any data uri on the contacts authority resolves to the row PhoneContacts returns, Meera
        // at +91 98450 12345.
        Intent picked = new Intent().setData(Uri.parse("content://" + ContactsContract.AUTHORITY + "/data/1"));
        shadowOf(contacts).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        TextView name = contacts.findViewById(R.id.contact_name);
        // The name appears only after the pick has been handled, so it is polled.
        waitFor(() -> "Meera".contentEquals(name.getText()));
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.ec_contact_details).getVisibility());
        assertEquals("+91 98450 12345", ((TextView) contacts.findViewById(R.id.contact_number)).getText().toString());
        // No line may start with "Ec ", which covers every label with that prefix and not just the
        // ones listed earlier.
        assertFalse(java.util.regex.Pattern.compile("(?m)^Ec .*$").matcher(texts(contacts.getWindow().getDecorView())).find());
    }

    private static void layout(RecyclerView list) {
        // EXACTLY specs force a 1080 by 1920 size, whatever the list's layout params ask for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static String texts(View view) {
        // Depth-first: a TextView gives its text plus a newline, a ViewGroup joins its children's
        // results in index order, and any other view gives nothing. For example, a group holding
        // TextViews "A" and "B" gives "A\nB\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each round, for at most 100 rounds. That is about 5 s of
        // real sleep and 30 s of looper time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                // Real sleep gives threads off the main looper time to deliver between looper
                // steps.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that never held fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Runs main-looper tasks due within 300 ms of fake time and moves the clock on. With
        // frames paused, this is also how animation frames advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
