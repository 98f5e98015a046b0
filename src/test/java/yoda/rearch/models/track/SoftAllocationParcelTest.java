/*
 * Writes SoftAllocationMessage and SoftAllocationIntro into an Android Parcel through their
 * $$Parcelable wrappers, rewinds the parcel and reads them back through CREATOR. The tests check
 * that a text field survives the round trip and that the intro's nested message list comes back
 * with its content.
 */
package yoda.rearch.models.track;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Soft allocation texts written to a parcel are read back from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoftAllocationParcelTest {

    /**
     * Builds one message with both texts set; both tests use it, so the intro test also covers a
     * nested message.
     */
    private static SoftAllocationMessage message() {
        SoftAllocationMessage message = new SoftAllocationMessage();
        message.description = "Driver is nearby";
        message.message = "Meet at gate 2";
        return message;
    }

    @Test
    public void messageIsReadBack() {
        Parcel parcel = Parcel.obtain();
        new SoftAllocationMessage$$Parcelable(message()).writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data; resetting it to 0 lets
        // createFromParcel read from the start.
        parcel.setDataPosition(0);
        SoftAllocationMessage read = SoftAllocationMessage$$Parcelable.CREATOR.createFromParcel(parcel).getParcel();
        assertEquals("Meet at gate 2", read.message);
    }

    @Test
    public void introWithItsMessagesIsReadBack() {
        SoftAllocationIntro intro = new SoftAllocationIntro();
        intro.header = "Your ride";
        // A one-element list is enough to show that a nested message is written and read back with
        // its own fields.
        intro.softAllocationMessages = Collections.singletonList(message());
        Parcel parcel = Parcel.obtain();
        new SoftAllocationIntro$$Parcelable(intro).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SoftAllocationIntro read = SoftAllocationIntro$$Parcelable.CREATOR.createFromParcel(parcel).getParcel();
        assertEquals("Your ride", read.header);
        assertEquals("Driver is nearby", read.softAllocationMessages.get(0).description);
    }
}
