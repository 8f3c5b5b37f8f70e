package org.taltevik;

import java.util.Date;
import java.util.Locale;

/**
 * The value types an import document declares for its attribute names, by the names it uses
 * ("string", "short", "int", "long", "float", "double", "boolean", "date" as epoch milliseconds,
 * "file" as the address of a file to download).
 */
public enum DataType {
    STRING,
    SHORT,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    BOOLEAN,
    DATE,
    FILE;

    public static DataType fromName(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            throw new ImporterException(ImporterException.Reason.XML_PARSING_ERROR, "Unknown data type " + name, e);
        }
    }

    /** The value as this type's boxed Java object; an absent value, or an empty one of a non-text type, is null. */
    public Object convert(String value) {
        if (value == null || (this != STRING && value.isEmpty())) {
            return null;
        }
        try {
            switch (this) {
                case SHORT:
                    return Short.valueOf(value.trim());
                case INT:
                    return Integer.valueOf(value.trim());
                case LONG:
                    return Long.valueOf(value.trim());
                case FLOAT:
                    return Float.valueOf(value.trim());
                case DOUBLE:
                    return Double.valueOf(value.trim());
                case BOOLEAN:
                    return Boolean.valueOf(value.trim());
                case DATE:
                    return new Date(Long.parseLong(value.trim()));
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            throw new ImporterException(ImporterException.Reason.XML_PARSING_ERROR, "Not a " + name() + ": " + value, e);
        }
    }
}
