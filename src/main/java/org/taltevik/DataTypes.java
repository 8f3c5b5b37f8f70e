package org.taltevik;

import java.util.HashMap;
import java.util.Map;

/**
 * The data type of each attribute name of an import document. A name holds one type in every
 * entity; an undeclared name is a string.
 */
public class DataTypes {

    private final Map<String, DataType> types = new HashMap<String, DataType>();

    public void register(String attributeName, DataType dataType) {
        types.put(attributeName, dataType);
    }

    /** The code DataTypeActionRegister knows the type's action by. */
    public int getCode(String attributeName) {
        DataType type = types.get(attributeName);
        return (type != null ? type : DataType.STRING).ordinal();
    }
}
