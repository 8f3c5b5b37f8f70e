/*
 * Lists the supported languages, each with a numeric id, a lowercase text code and a display
 * string resource, and converts between these forms. Lookup by numeric id returns null when
 * nothing matches, while lookup by text code returns the caller's default.
 */
package eu.zenrelia.enums;

import eu.zenrelia.R;
import eu.zenrelia.entity.ProductDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Language enum
 */
@SuppressWarnings("unused")
public enum Language {

    CS(1, "cs", R.string.lang_cs),
    EN(2, "en", R.string.lang_en),
    DE(3, "de", R.string.lang_de),
    ES(4, "es", R.string.lang_es),
    FR(5, "fr", R.string.lang_fr),
    HU(6, "hu", R.string.lang_hu),
    IT(7, "it", R.string.lang_it),
    NL(8, "nl", R.string.lang_nl),
    PL(9, "pl", R.string.lang_pl),
    RU(10, "ru", R.string.lang_ru),
    ZH(11, "zh", R.string.lang_zh),
    TR(12, "tr", R.string.lang_tr),
    SE(13, "se", R.string.lang_se),
    SK(14, "sk", R.string.lang_sk);

    private final int code;
    private final String stringCode;
    private final int resourceId;

    Language(int code, String codeString, int resourceId) {
        this.code = code;
        this.stringCode = codeString;
        this.resourceId = resourceId;
    }

    public int getCode() {
        return code;
    }

    public String getStringCode() {
        return stringCode;
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean is(Short languageId) {
        // A null id never matches; otherwise the Short is unboxed and compared with this
        // language's numeric code, so EN.is((short) 2) is true.
        return languageId != null && this.code == languageId;
    }

    public boolean is(ProductDescription productDescription) {
        return productDescription != null && this.is(productDescription.getLanguageId());
    }


    public static Language fromId(int code) {

        for (Language lang : values()) {
            if (lang.getCode() == code) {
                return lang;
            }
        }
        return null;
    }

    public static Language fromStringCode(String code, Language defaultReturn) {

        for (Language lang : values()) {
            // Matching ignores case, so "EN" finds EN; a null code matches nothing and ends with
            // defaultReturn.
            if (lang.stringCode.equalsIgnoreCase(code)) {
                return lang;
            }
        }
        return defaultReturn;
    }

    /**
     * Get rest of languages (with exception for listed languages)
     */
    public static List<Language> getRestLanguages(List<Language> list) {

        // The result keeps declaration order and leaves out every language found in list, which
        // must be non-null; an empty list yields all fourteen.
        List<Language> languages = new ArrayList<>();
        for (Language lang : Language.values()) {
            if (!list.contains(lang)) {
                languages.add(lang);
            }
        }

        return languages;
    }

    public static boolean containsAtLeastOne(List<Language> list, Language... languages) {
        // Returns true at the first given language present in list; with no languages passed it
        // returns false.
        for (Language l : languages)
            if (list.contains(l)) return true;
        return false;
    }
}
