/*
 * One report to send: a table name, a numeric type and key-value fields.
 */
package com.cm.base.infoc.data;

import android.content.ContentValues;

public final class InfocRecord {

    public int type;

    public ContentValues values;

    public String table;
}
