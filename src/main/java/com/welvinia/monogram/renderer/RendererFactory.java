package com.welvinia.monogram.renderer;

public class RendererFactory {
	/**
	 * Matches the whole string exactly and case-sensitively; familyName must not be null. Any unmatched
	 * value gets a PlainRenderer, so each new key needs its own branch.
	 */
	public static Renderer create(String familyName) {
		if (familyName.equals("sinffonia"))
			return new BoldRenderer();
		else if (familyName.equals("237894350"))
			return new TripleGlyphRenderer();
		else if (
				familyName.equals("362895896") ||
				familyName.equals("688493495") ||
				familyName.equals("234789043")
			)
			return new AlternatesRenderer();
		else if (
				familyName.equals("665432876") ||
				familyName.equals("521364987")
			)
			return new LigatureRenderer();
		else if (
				familyName.equals("vine monograms") ||
				familyName.equals("970408759") ||
				familyName.equals("138567694") ||
				familyName.equals("ajgkfncmr") ||
				familyName.equals("335274892") ||
				familyName.equals("788677685")
			)
			return new FitTextRenderer();
		else if (familyName.equals("443521252"))
			return new StretchRenderer();
		else if (familyName.equals("mfc ruse monogram solid"))
			return new SingleGlyphRenderer();
		else if (familyName.equals("cabrito"))
			return new FitRenderer();
		else if (familyName.equals("voyage"))
			return new ScaledTextRenderer();
		
		// Fallback for every value not matched above.
		return new PlainRenderer();
	}
}
