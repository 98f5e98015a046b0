package yoda.rearch;

/**
 * Every character reads as U+25CF, while the length follows the wrapped text. subSequence returns
 * a masked slice of the text.
 */
public class MaskedCharSequence implements CharSequence {

    private CharSequence text;

    public MaskedCharSequence(CharSequence text) {
        this.text = text;
    }

    @Override
    public char charAt(int index) {
        return '\u25CF';
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new MaskedCharSequence(text.subSequence(start, end));
    }
}
