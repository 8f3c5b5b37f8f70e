package org.taltevik;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of the import request, in the order they were added.
 */
public class Parameters {

    private final List<Parameter> values = new ArrayList<Parameter>();

    public void add(Parameter parameter) {
        values.add(parameter);
    }

    public Iterable<Parameter> getValues() {
        return values;
    }
}
