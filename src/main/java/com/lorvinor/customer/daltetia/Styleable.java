/*
 * Re-exports the styleable attribute arrays and attribute indexes that the loader and progress
 * views read from their XML attributes, under short names in this package. Each array is followed
 * by its index constants, and an index only has meaning inside the TypedArray obtained with its
 * own array.
 */
package com.lorvinor.customer.daltetia;

/**
 * Styleable attribute arrays of this package's views and the indexes of their attributes.
 */
public final class Styleable {
	public static final int[] loaderButton = R.styleable.LoaderButton;
	public static final int loaderButtonLoaderColor = R.styleable.LoaderButton_loaderColor;
	/**
	 * The LoaderButton array also takes the framework's android:text attribute, so the button's
	 * label is read at this index next to the custom loader colour.
	 */
	public static final int loaderButtonText = R.styleable.LoaderButton_android_text;
	public static final int[] loadingSearchView = R.styleable.LoadingSearchView;
	public static final int loadingSearchViewDotColor = R.styleable.LoadingSearchView_loadingDotColor;
	public static final int[] noCabsLoader = R.styleable.NoCabsLoader;
	public static final int noCabsLoaderColor = R.styleable.NoCabsLoader_noCabsLoaderColor;
	public static final int[] olaLoader = R.styleable.OlaLoader;
	/**
	 * OlaLoader uses an attribute with the same name, loaderColor, but this index is looked up in
	 * the OlaLoader array, so it need not equal loaderButtonLoaderColor.
	 */
	public static final int olaLoaderColor = R.styleable.OlaLoader_loaderColor;
	public static final int[] overlayProgressBar = R.styleable.OverlayProgressBar;
	public static final int overlayProgressBarColor = R.styleable.OverlayProgressBar_overlayProgressColor;
	public static final int overlayProgressBarStrokeWidth = R.styleable.OverlayProgressBar_overlayProgressStrokeWidth;

	private Styleable() {
	}
}
