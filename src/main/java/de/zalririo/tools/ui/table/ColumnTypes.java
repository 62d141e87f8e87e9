/*
 * Byte codes for the kinds of value a table column shows.
 */
package de.zalririo.tools.ui.table;

public interface ColumnTypes {
    byte TYPE_STRING = 1;
    byte TYPE_NUMBER = 2;
    byte TYPE_DATE = 3;
    byte TYPE_COLOR = 4;
    byte TYPE_MAX = 4;
}
