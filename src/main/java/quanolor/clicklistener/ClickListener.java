package quanolor.clicklistener;

/**
 * A {@link DebounceClickListener} under the name these callers use: clicks are gated by the
 * shared debounce gate and delivered to deBounceOnClick.
 */
public interface ClickListener extends DebounceClickListener {
}
