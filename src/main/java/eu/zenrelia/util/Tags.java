/*
 * Holds tags both in insertion order and indexed by tag id, so a lookup by id is a direct map read
 * while a lookup by guid scans the list in order.
 */
package eu.zenrelia.util;

import eu.zenrelia.entity.Page;
import eu.zenrelia.map.Tag;
import eu.zenrelia.map.TagType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tags {
    private List<Tag> list;
    private Map<Long, Tag> map;

    public Tags() {
        this.list = new ArrayList<>();
        this.map = new HashMap<>();
    }

    public void add(Tag tag) {
        list.add(tag);
        // A repeated tag id replaces the map entry but leaves both tags in the list.
        map.put(tag.getTagId(), tag);
    }

    public List<Tag> getList() {
        return list;
    }

    public void clear() {
        list.clear();
        map.clear();
    }

    public Tag findTagByTagId(Long tagId) {
        return (tagId != null)?map.get(tagId):null;
    }

    public Tag findTagByGuid(Long guid) {
        if (guid != null) {
            for (Tag t : list) {
                if (t.hasGuid(guid))
                    return t;
            }
        }
        return null;
    }

    public Page findPageByGuid(Long guid) {
        if (guid != null) {
            for (Tag t : list) {
                // Returns the first tag that is of page type, holds a Page value and has the guid;
                // other tags with that guid are skipped.
                if (t.is(TagType.PAGE) && t.isClass(Page.class) && t.hasGuid(guid))
                    return (Page) t.getValue();
            }
        }
        return null;
    }
}
