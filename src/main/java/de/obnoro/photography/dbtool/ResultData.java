/*
 * Holds one query result: column count, labels and row arrays.
 */
package de.obnoro.photography.dbtool;

import java.util.List;

public class ResultData
{
   public int nColumnCount;
   public String[] sColumnNames;
   public List<Object[]> data;
}
