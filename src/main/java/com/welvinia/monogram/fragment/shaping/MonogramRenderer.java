package com.welvinia.monogram.fragment.shaping;

import android.content.Context;
import android.graphics.RectF;

import com.welvinia.monogram.renderer.Renderer;
import com.welvinia.monogram.renderer.RendererFactory;
import com.welvinia.monogram.resource2.FontDescriptor;
import com.welvinia.monogram.resource2.FontFeatures;
import com.welvinia.monogram.util.FontAssets;
import com.welvinia.monogram.graphics.Font;
import com.welvinia.monogram.graphics.TextFeature;
import com.welvinia.monogram.graphics.TextInfo;
import com.welvinia.monogram.graphics.TextShaper;
import com.welvinia.monogram.widget.ShapingTextView;

import java.util.HashMap;

public class MonogramRenderer {

    private static final String TAG = "g";

    private String inputText;
    private String displayText;
    private RectF bounds;
    private RectF marginPercent;

    private String letterFilter = "[^A-Za-z]";
    private String letterAmpFilter = "[^A-Za-z&]";
    private String greekFilter = "[^A-Za-z\u0395\u03a1\u03a4\u03a5\u0398\u0399\u039f\u03a0\u0391\u03a3\u0394\u03a6\u0393\u0397\u039e\u039a\u039b\u0396\u03a7\u03a8\u03a9\u0392\u039d\u039c\u03b5\u03c1\u03c4\u03c5\u03b8\u03b9\u03bf\u03c0\u03b1\u03c3\u03c2\u03b4\u03c6\u03b3\u03b7\u03be\u03ba\u03bb\u03b6\u03c7\u03c8\u03c9\u03b2\u03bd\u03bc&]";
    private String generalFilter = "[^A-Za-z0-9.,/<>?:;'{}\\[\\]~!@#$%^&*()_+-= ]";


    // Layout mode derived from the settings' input type
    private int style;
    private int textColor;

    private ShapingTextView textView;

    private Font font;
    private TextShaper shaper = new TextShaper();

    private FontDescriptor settings = new FontDescriptor();
    private Font[] fonts = new Font[3];

    private HashMap digitMap = buildDigitMap();
    private HashMap letterVariants = buildLetterVariants();
    private HashMap altDigitMap = buildAltDigitMap();
    private HashMap punctuationMap = buildPunctuationMap();

    public MonogramRenderer(ShapingTextView view) {
        textView = view;
    }

    private static HashMap buildDigitMap()
    {
        HashMap m = new HashMap();
        m.put('A', '1');
        m.put('B', '2');
        m.put('C', '3');
        m.put('D', '4');
        m.put('E', '5');
        m.put('F', '6');
        m.put('G', '7');
        m.put('H', '8');
        m.put('I', '9');
        m.put('J', '0');
        m.put('K', '!');
        m.put('L', '@');
        m.put('M', '#');
        m.put('N', '$');
        m.put('O', '%');
        m.put('P', '^');
        m.put('Q', '&');
        m.put('R', '*');
        m.put('S', '(');
        m.put('T', ')');
        m.put('U', '-');
        m.put('V', '+');
        m.put('W', '[');
        m.put('X', ']');
        m.put('Y', '|');
        m.put('Z', ':');

        return m;
    }

    private static HashMap buildLetterVariants()
    {
        HashMap m = new HashMap();

        m.put('\u0391', "aA1");
        m.put('\u0392', "bB2");
        m.put('\u0393', "gG7");
        m.put('\u0394', "dD4");
        m.put('\u0395', "eE5");
        m.put('\u0396', "zZ:");
        m.put('\u0397', "hH8");
        m.put('\u0398', "qQ&");
        m.put('\u0399', "iI9");
        m.put('\u039a', "kK!");
        m.put('\u039b', "lL@");
        m.put('\u039c', "mM#");
        m.put('\u039d', "nN$");
        m.put('\u039e', "xX}");
        m.put('\u039f', "oO%");
        m.put('\u03a0', "pP^");
        m.put('\u03a1', "rR*");
        m.put('\u03a3', "sS(");
        m.put('\u03a4', "tT)");
        m.put('\u03a5', "uU-");
        m.put('\u03a6', "fF6");
        m.put('\u03a7', "cC3");
        m.put('\u03a8', "yY\\");
        m.put('\u03a9', "wW{");
        m.put('A', "aA1");
        m.put('B', "bB2");
        m.put('C', "cC3");
        m.put('D', "dD4");
        m.put('E', "eE5");
        m.put('F', "fF6");
        m.put('G', "gG7");
        m.put('H', "hH8");
        m.put('I', "iI9");
        m.put('J', "iI9");
        m.put('K', "kK!");
        m.put('L', "lL@");
        m.put('M', "mM#");
        m.put('N', "nN$");
        m.put('O', "oO%");
        m.put('P', "pP^");
        m.put('Q', "qQ&");
        m.put('R', "rR*");
        m.put('S', "sS(");
        m.put('T', "tT)");
        m.put('U', "uU-");
        m.put('V', "nN$");
        m.put('W', "wW{");
        m.put('X', "xX}");
        m.put('Y', "yY|");
        m.put('Z', "zZ:");
        m.put('&', "\u0000\u007E\u0000");

        return m;
    }

    private static HashMap buildAltDigitMap()
    {
        HashMap m = new HashMap();
        m.put('A', '1');
        m.put('B', '2');
        m.put('C', '3');
        m.put('D', '4');
        m.put('E', '5');
        m.put('F', '6');
        m.put('G', '7');
        m.put('H', '8');
        m.put('I', '9');
        m.put('J', '0');
        m.put('K', '!');
        m.put('L', '@');
        m.put('M', '#');
        m.put('N', '$');
        m.put('O', '%');
        m.put('P', '^');
        m.put('Q', '&');
        m.put('R', '*');
        m.put('S', '(');
        m.put('T', ')');
        m.put('U', '-');
        m.put('V', '+');
        m.put('W', '[');
        m.put('X', ']');
        m.put('Y', '|');
        m.put('Z', ':');

        return m;
    }

    private static HashMap buildPunctuationMap()
    {
        HashMap m = new HashMap();
        m.put('A', '\'');
        m.put('B', ',');
        m.put('C', '.');
        m.put('D', '/');
        m.put('E', ';');
        m.put('F', '<');
        m.put('G', '=');
        m.put('H', '>');
        m.put('I', '?');
        m.put('J', '\\');
        m.put('K', '\"');
        m.put('L', '{');
        m.put('M', '}');
        m.put('N', '~');
        m.put('O', '¢');
        m.put('P', '£');
        m.put('Q', '¥');
        m.put('R', '±');
        m.put('S', '®');
        m.put('T', '©');
        m.put('U', '«');
        m.put('V', '»');
        m.put('W', '÷');
        m.put('X', '°');
        m.put('Y', '¬');
        m.put('Z', '§');

        return m;
    }

    private void updateDisplayText() {
        String text = inputText;

        if (inputText == null || inputText.length() == 0 || settings == null) {
            font = fonts[0];
            displayText = "";
            return;
        }

        Font chosenFont;
        switch (style) {
            default:
                font = fonts[0];
                displayText = text;
                return;
            case 5:
                font = fonts[0];
                displayText = inputText.toLowerCase();
                return;
            case 6:
                font = fonts[0];
                displayText = inputText.toUpperCase();
                return;

            case 9:
                chosenFont = fonts[0];
                font = chosenFont;
                text = inputText;
                StringBuilder sb = new StringBuilder(text.length());

                for (int i = 0; i < text.length(); i++) {
                    boolean upperCase = (text.length() == 1 || (text.length() == 3 && i == 1));
                    char ch = inputText.charAt(i);

                    sb.append(upperCase ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
                }
                displayText = sb.toString();
                return;

            case 2:
                text = inputText;
                chosenFont = null;

                int length = Math.min(3, text.length());
                text = text.substring(0, length);

                int ampIndex = text.indexOf('&');

                switch (length) {
                    case 1:
                        chosenFont = fonts[0];
                        break;
                    case 2:
                        chosenFont = ampIndex > -1 ? fonts[1] : fonts[0];
                        break;
                    case 3:
                        chosenFont = fonts[1];
                        break;
                    default:
                        break;
                }
                font = chosenFont;

                StringBuilder monogram = new StringBuilder(3);
                monogram.append(text);

                // Each position picks its own variant character of the letter
                for (int i = 0; i < length; i++) {
                    char letter = Character.toUpperCase(monogram.charAt(i));
                    String variants = (String) letterVariants.get(letter);
                    monogram.replace(i, i + 1, String.valueOf(variants.charAt(i)));
                }
                displayText = monogram.toString();
                return;

            case 1:

                text = inputText;
                chosenFont = null;
                length = Math.min(3, text.length());
                text = text.substring(0, length);
                ampIndex = text.indexOf('&');

                switch (length) {
                    case 1:
                        chosenFont = fonts[0];
                        break;
                    case 2:
                        chosenFont = ampIndex > -1 ? fonts[1] : fonts[0];
                        break;
                    case 3:
                        chosenFont = fonts[1];
                        break;
                    default:
                        break;
                }
                font = chosenFont;

                monogram = new StringBuilder(3);
                monogram.append(text);

                for (int i = 0; i < length; i++) {
                    char letter = monogram.charAt(i);

                    Character replacementLetter = null;

                    switch (i) {
                        case 0:
                            replacementLetter = Character.toLowerCase(letter);
                            break;
                        case 1:
                            replacementLetter = Character.toUpperCase(letter);
                            break;
                        case 2:
                            letter = Character.toUpperCase(letter);
                            replacementLetter = (Character) digitMap.get(letter);
                            break;
                        default:
                            break;
                    }
                    if (replacementLetter != null)
                        monogram.setCharAt(i, replacementLetter);
                }
                if (ampIndex > -1) {
                    monogram.setCharAt(ampIndex, '~');
                }
                displayText = monogram.toString();
                return;

            case 11:
                chosenFont = null;
                text = inputText;
                length = Math.min(4, text.length());
                text = text.substring(0, length);

                switch (length) {
                    case 1:
                    case 2:
                        chosenFont = fonts[0];
                        break;
                    case 3:
                        chosenFont = fonts[1];
                        break;
                    case 4:
                        chosenFont = fonts[2];
                        break;
                    default:
                        break;
                }
                font = chosenFont;

                monogram = new StringBuilder(4);
                monogram.append(text);
                for (int i = 0; i < length; i++) {
                    char letter = monogram.charAt(i);
                    Character replacementLetter = null;
                    switch (i) {
                        case 0:
                            replacementLetter = Character.toLowerCase(letter);
                            break;
                        case 1:
                            replacementLetter = Character.toUpperCase(letter);
                            break;
                        case 2:
                            letter = Character.toUpperCase(letter);
                            replacementLetter = (Character) altDigitMap.get(letter);
                            break;
                        case 3:
                            letter = Character.toUpperCase(letter);
                            replacementLetter = (Character) punctuationMap.get(letter);
                            break;
                        default:
                            break;
                    }
                    if (replacementLetter != null)
                        monogram.setCharAt(i, replacementLetter);
                }
                displayText = monogram.toString();
                return;
            case 3:
                font = fonts[0];
                String vineText = inputText;
                int vineLength = vineText.length();

                if (vineLength > 3) {
                    vineText = vineText.substring(0, 3);
                    vineLength = 3;
                }

                StringBuilder vineMonogram = new StringBuilder(3);
                vineMonogram.append(vineText);

                for (int i = 0; i < vineLength; i++) {
                    char letter = vineMonogram.charAt(i);
                    Character replacementLetter = null;
                    switch (i) {
                        case 0:
                        case 2:
                            replacementLetter = Character.toLowerCase(letter);
                            break;
                        case 1:
                            replacementLetter = Character.toUpperCase(letter);
                            break;
                        default:
                            break;
                    }
                    if (replacementLetter != null)
                        vineMonogram.setCharAt(i, replacementLetter);
                }
                displayText = vineMonogram.toString();
                return;

            case 10:
                length = Math.min(3, inputText.length());
                text = inputText.substring(0, length);
                font = fonts[0];

                monogram = new StringBuilder(3);
                monogram.append(text);

                for (int i = 0; i < length; i++) {
                    char letter = monogram.charAt(i);
                    Character replacementLetter = null;
                    switch (i) {
                        case 0:
                            replacementLetter = Character.toLowerCase(letter);
                            break;
                        case 1:
                            replacementLetter = Character.toUpperCase(letter);
                            break;
                        case 2:
                            letter = Character.toUpperCase(letter);
                            replacementLetter = (Character) digitMap.get(letter);
                            break;
                        default:
                            break;
                    }
                    if (replacementLetter != null)
                        monogram.setCharAt(i, replacementLetter);
                }
                displayText = monogram.toString();
                return;

        }
    }

    public void setTextColor(int color)
    {
        this.textColor = color;
        relayout();
    }

    // Returns flags: 1 = characters were filtered out, 2 = text was truncated,
    // 4 = misplaced ampersands were removed.
    public int filterText(String text, String[] filteredText) {
        String filterStr = generalFilter;

        switch (style) {
            case 3:
            case 9:
            case 10:
            case 11:
                filterStr = letterFilter;
                break;
            case 1:
                filterStr = letterAmpFilter;
                break;
            case 2:
                filterStr = greekFilter;
                break;
        }
        String newText = text.replaceAll(filterStr, "");
        int flags = 0;
        if (newText.equals(text) == false) {
            text = newText;
            flags |= 1;
        }

        int maxLength = 3;

        switch (style) {
            case 1:
            case 2:
            case 3:
            case 8:
                if (text.length() > 0 && text.charAt(0) == '&') {
                    text = text.replace("&", "");
                    flags |= 1 << 2;
                }
                String oldText = text;
                if (oldText.length() >= 3) {
                    text = text.substring(0, 2) + text.substring(2).replace("&", "");
                    if (oldText.length() != text.length()) {
                        text = text.replace("&", "");
                        flags |= 1 << 2;
                    }
                }
                if (text.length() > maxLength) {
                    text = text.substring(0, maxLength);
                    flags |= 1 << 1;
                }
                break;

            case 10:
                maxLength = 3;
                if (text.length() > maxLength) {
                    text = text.substring(0, maxLength);
                    flags |= 1 << 1;
                }

                break;
            case 9:
                maxLength = 3;
                if (text.length() > maxLength) {
                    text = text.substring(0, maxLength);
                    flags |= 1 << 1;
                }

                break;
            case 11:
                maxLength = 4;
                if (text.length() > maxLength) {
                    text = text.substring(0, maxLength);
                    flags |= 1 << 1;
                }

                break;
        }
        if (filteredText != null)
            filteredText[0] = text;

        return flags;
    }

    public void setBounds(RectF bounds, RectF marginPercent) {

        this.bounds = bounds;
        this.marginPercent = marginPercent;

        relayout();
    }

    private void applyFeatures(FontFeatures features) {
        if (features == null) {
            shaper.setFeatureValue(TextFeature.ALTERNATES, 0);
            shaper.setFeatureValue(TextFeature.LIGATURES, 1);
            shaper.setFeatureValue(TextFeature.SWASHES, 0);
            shaper.setFeatureValue(TextFeature.CONTEXTUAL_ALTERNATES, 0);
            shaper.setFeatureValue(TextFeature.CONTEXTUAL_LIGATURES, 0);
            shaper.setFeatureValue(TextFeature.KERNING, 0);
        } else {

            shaper.setFeatureValue(TextFeature.ALTERNATES, features.getAlternates() == null ? 0 : features.getAlternates().intValue());
            shaper.setFeatureValue(TextFeature.LIGATURES, Boolean.TRUE.equals(features.getLigatures()) ? 1 : 0);
            shaper.setFeatureValue(TextFeature.SWASHES, Boolean.TRUE.equals(features.getSwashes()) ? 1 : 0);
            shaper.setFeatureValue(TextFeature.CONTEXTUAL_ALTERNATES, features.getContextualAlternates() == null ? 0 : features.getContextualAlternates().intValue());
            shaper.setFeatureValue(TextFeature.CONTEXTUAL_LIGATURES, Boolean.TRUE.equals(features.getContextualLigatures()) ? 1 : 0);
            shaper.setFeatureValue(TextFeature.KERNING, Boolean.TRUE.equals(features.getCustomKerning())? 1 : 0);
        }

    }

    public void applySettings(FontDescriptor settings)
    {
        if (settings == null)
        {
            return;
        }

        this.settings = settings;

        boolean multiMonogram = false;
        boolean multiMonogramEx = false;

        Context context = textView.getContext();

        String inputType = settings.getInputType();

        if (inputType.equals("circle234monogram")) {
            style = 11;
            multiMonogramEx = true;
        } else if (inputType.equals("circlemonogram")) {
            style = 10;
        } else if (inputType.equals("haroldcirclemonogram")) {
            style = 1;
            multiMonogram = true;
        } else if (inputType.equals("haroldgreekmonogram")) {
            style = 2;
            multiMonogram = true;
        } else if (inputType.equals("haroldvinemonogram")) {
            style = 3;
        } else if (inputType.equals("lavanderia")) {
            style = 4;
        } else if (inputType.equals("alllowercase")) {
            style = 5;
        } else if (inputType.equals("alluppercase")) {
            style = 6;
        } else if (inputType.equals("twocharacters")) {
            style = 8;
        } else if (inputType.equals("lowerupperlower")) {
            style = 9;
        } else {
            style = 7;
        }

        if (multiMonogramEx) {
            fonts[0] = FontAssets.loadFont(context, settings.getMode2().getFontName() + ".otf");
            fonts[1] = FontAssets.loadFont(context, settings.getMode3().getFontName() + ".otf");
            fonts[2] = FontAssets.loadFont(context, settings.getMode4().getFontName() + ".otf");
        } else if (multiMonogram) {
            fonts[0] = FontAssets.loadFont(context, settings.getMode2().getFontName() + ".otf");
            fonts[1] = FontAssets.loadFont(context, settings.getMode3().getFontName() + ".otf");
            fonts[2] = null;
        } else {
            fonts[0] = FontAssets.loadFont(context, settings.getFontName() + ".otf");
            fonts[1] = null;
            fonts[2] = null;
        }

        applyFeatures(settings.getFeatures());

        updateDisplayText();

        relayout();
    }

    public void setText(String text)
    {
        inputText = text;
        updateDisplayText();

        relayout();
    }

    private void relayout()
    {
        if (this.font == null || this.inputText == null || this.inputText.isEmpty()) {
            textView.setShape(null);
            return;
        }

        if (marginPercent != null) {

            float paddingLeft = this.bounds.width() * this.marginPercent.left / 100.0f;
            float paddingTop = this.bounds.height() * this.marginPercent.top / 100.0f;
            float textViewWidth = this.bounds.width() * this.marginPercent.width() / 100.0f;
            float textViewHeight = this.bounds.height() * this.marginPercent.height() / 100.0f;

            float left = this.bounds.left + (this.bounds.width() - textViewWidth) / 2.0f + paddingLeft;
            float top = this.bounds.top + (this.bounds.height() - textViewHeight) / 2.0f + paddingTop;

            renderShaped(new RectF(left, top, left + textViewWidth, top + textViewHeight));
        }
    }

    private void renderShaped(RectF bounds) {

        shaper.setFont(this.font);

        shaper.setText(displayText);

        TextInfo textInfo = shaper.shape();

        Renderer shape = RendererFactory.create(font.getFamilyName().toLowerCase());

        shape.setTextInfo(textInfo)
                .setFont(font)
                .setStrokeWidth(settings.getStrokeWidth() == null ? 0.0f : settings.getStrokeWidth().floatValue())
                .setScalePercent(settings.getMaximumScale() != null ? settings.getMaximumScale().floatValue() : 0.0f)
                .setColor(this.textColor)
                .setBounds(bounds);

        textView.setShape(shape);
    }
}
