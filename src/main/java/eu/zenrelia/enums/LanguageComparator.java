/*
 * Orders Languable items by the position of their language in the preferred-language list, which
 * is read once at construction.
 */
package eu.zenrelia.enums;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.entity.Languable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageComparator implements Comparator<Languable> {
    Map<Short, Integer> langs;

    public LanguageComparator() {
        super();
        langs = new HashMap<>();
        List<Language> langsList = ZenreLia.App.getPreferences().getLanguages();
        for (int i = 0; i < langsList.size(); i++) {
            Language lang = langsList.get(i);
            // The short cast makes the boxed keys Short, so they match lookups by Short ids.
            langs.put((short) lang.getCode(), i);
        }
    }

    @Override
    public int compare(Languable first, Languable second) {
        Integer firstValue = langs.get(first.getLanguageId());
        Integer secondValue = langs.get(second.getLanguageId());
        // Unlisted languages get Integer.MAX_VALUE and sort last; indexes are non-negative, so the
        // subtraction cannot overflow.
        if (firstValue == null)
            firstValue = Integer.MAX_VALUE;
        if (secondValue == null)
            secondValue = Integer.MAX_VALUE;
        return firstValue - secondValue;
    }
}
