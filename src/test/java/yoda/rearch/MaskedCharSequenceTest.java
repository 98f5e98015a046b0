package yoda.rearch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Password fields: every part of a masked password reads as mask characters. */
public class MaskedCharSequenceTest {

    @Test
    public void aSliceOfTheMaskedTextIsStillMasked() {
        CharSequence slice = new MaskedCharSequence("secret").subSequence(1, 4);
        assertEquals(3, slice.length());
        assertEquals("\u25CF\u25CF\u25CF", new StringBuilder(slice).toString());
    }
}
