/*
 * Checks that Utils.toStyledText drops nested style tags and keeps only the text between them,
 * including when another styled part follows the nested one.
 */
package com.lorvinor.olamoneyrest.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Server text with nested style tags followed by another styled part shows its plain text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StyledTextTest {

    @Test
    public void nestedTagFollowedByAnotherTagShowsPlainText() {
        Application app = ApplicationProvider.getApplicationContext();
        // Two levels of nesting followed by a sibling tag. toString drops the spans, leaving a,
        // the space and b.
        assertEquals("a b", Utils.toStyledText(app,
                "<style type=\"italic\"><style type=\"underline\">a</style></style> <style type=\"italic\">b</style>").toString());
        // Three levels, where the innermost tag repeats the outer italic type, followed by an
        // underline sibling.
        assertEquals("a b", Utils.toStyledText(app,
                "<style type=\"italic\"><style type=\"underline\"><style type=\"italic\">a</style></style></style> <style type=\"underline\">b</style>").toString());
    }
}
