package com.welvinia.monogram.renderer;

public class RendererFactory {
	/**
	 * Matches the whole string exactly and case-sensitively; css must not be null. Any unmatched
	 * value gets a PlainRenderer, so each new key needs its own branch.
	 */
	public static Renderer create(String css) {
		if (css.equals("sinffonia"))
			return new BoldRenderer();
		else if (css.equals("237894350"))
			return new TripleGlyphRenderer();
		else if (
				css.equals("362895896") ||
				css.equals("688493495") ||
				css.equals("234789043")
			)
			return new AlternatesRenderer();
		else if (
				css.equals("665432876") ||
				css.equals("521364987")
			)
			return new LigatureRenderer();
		else if (
				css.equals("vine monograms") ||
				css.equals("970408759") ||
				css.equals("138567694") ||
				css.equals("ajgkfncmr") ||
				css.equals("335274892") ||
				css.equals("788677685")
			)
			return new FitTextRenderer();
		else if (css.equals("443521252"))
			return new StretchRenderer();
		else if (css.equals("mfc ruse monogram solid"))
			return new SingleGlyphRenderer();
		else if (css.equals("cabrito"))
			return new FitRenderer();
		else if (css.equals("voyage"))
			return new ScaledTextRenderer();
		
		// Fallback for every value not matched above.
		return new PlainRenderer();
	}
}
