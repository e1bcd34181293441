/*
 * Maps subclass instances to rows of an encrypted SQLite table through the SolaceDB helper, using
 * index-aligned arrays that each subclass supplies: field names, current values, key columns and
 * key values. Every static and instance operation first calls createIfNotExist, so the table is
 * made on first use. Reads run a projection over the field names and decode each cursor column by
 * the runtime class of the matching value in a template instance. They then build a new instance
 * by reflection and fill it through loadValues. The save method decides between insert and update
 * by calling find with the instance's own key values.
 */
package uk.co.obsania.solacelivetracking.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalverex.android.util.UTCFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import net.sqlcipher.database.SQLiteException;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.util.Utilities;

/**
 * Abstract class that has static and instance methods to interact with the sqlcipher database. All
 * subclasses need to implement its abstract methods defined below.
 */
abstract class SolaceObject
{

    /**
     * Table that all reads and writes for this subclass use.
     */
    protected abstract String getTableName();

    /**
     * Column names in a fixed order; getValues and loadValues use the same index order, and reads
     * ask for columns in this order, so cursor column j matches field j.
     */
    protected abstract String[] getFieldNames();

    /**
     * Key columns, index-aligned with getKeyValues; find and delete pair them up by position.
     */
    protected abstract String[] getKeyColumns();

    /**
     * Key values for this instance; save casts each one to String, so they must be String
     * instances there.
     */
    protected abstract Object[] getKeyValues();

    /**
     * Current values in field order. Reads also use the runtime class of each entry to pick the
     * cursor getter, so a null entry leaves that field undecoded.
     */
    protected abstract Object[] getValues();

    /**
     * Receives decoded values in field order: String, Integer, Double, Boolean or Date, or null
     * where nothing was decoded.
     */
    protected abstract void loadValues(Object[] values);

    public static <T extends SolaceObject> void createIfNotExist(T obj)
    {
        // The instance's values go where SolaceDB.create takes types, so the objects themselves
        // are what that call receives.
        String table = obj.getTableName();
        String[] fields = obj.getFieldNames();
        Object[] types = obj.getValues();

        SolaceDB.create(table, fields, types);
    }

    public <T extends SolaceObject> void save(T obj)
    {
        SolaceObject.createIfNotExist(obj);

        Object[] values = obj.getValues();
        String[] columns = obj.getFieldNames();
        ContentValues contentValues = new ContentValues();

        // Converts each value to a column entry: null stays SQL NULL, Boolean becomes 1 or 0, Date
        // becomes a Utilities datetime string, and anything else is stored as its toString text.
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == null)
            {
                contentValues.putNull(columns[i]);
            }
            else if (values[i] instanceof Boolean)
            {
                // Only Boolean.TRUE prints as "true", so this stores 1 for true and 0 for false;
                // reads treat only 1 as true.
                if (values[i].toString().equals("true"))
                {
                    contentValues.put(columns[i], 1);
                }
                else
                {
                    contentValues.put(columns[i], 0);
                }
            }
            else if (values[i] instanceof Date)
            {
                contentValues.put(columns[i], Utilities.datetimeString((Date) values[i]));
            }
            else
            {
                contentValues.put(columns[i], values[i].toString());
            }
        }

        // Looks up an existing row with the instance's own key values. If any key value is null,
        // find returns null, so the row is inserted.
        SolaceObject f = SolaceObject.find(obj, obj.getKeyValues());
        // insert when no record with these keys exists, otherwise update it
        if (f == null)
        {
            SolaceDB.insert(obj.getTableName(), obj.getKeyColumns()[0], contentValues);
        }
        else
        {
            // Builds an unqualified WHERE clause; with key columns {"id","rev"} it becomes "id = ?
            // AND rev = ?", bound to the cast key strings.
            String[] key = new String[obj.getKeyValues().length];
            StringBuilder where = new StringBuilder();
            for (int j = 0; j < obj.getKeyValues().length; j++)
            {
                key[j] = (String) obj.getKeyValues()[j];
                where.append(j == 0 ? "" : " AND ").append(obj.getKeyColumns()[j]).append(" = ?");
            }
            SolaceDB.update(obj.getTableName(), contentValues, where.toString(), key);
        }
    }

    /**
     * Returns every matching row as a new instance of obj's class. When the cursor is empty the
     * loop runs zero times and an empty list comes back; null is returned only when
     * SolaceDB.select returns no cursor.
     */
    public static <T extends SolaceObject> ArrayList<T> select(T obj, String selection, Object... selectArgs)
    {
        SolaceObject.createIfNotExist(obj);

        ArrayList<T> result = new ArrayList<T>();
        String table = obj.getTableName();
        String[] fields = obj.getFieldNames();
        String[] selArgs = null;

        // Arguments are bound only when there is a selection and a non-null first argument;
        // otherwise null is passed and the selection runs with no bound values.
        if (selection != null && selectArgs != null && selectArgs.length > 0 && selectArgs[0] != null)
        {
            selArgs = new String[selectArgs.length];
            for (int y = 0; y < selectArgs.length; y++)
            {
                selArgs[y] = selectArgs[y].toString();
            }
        }

        Cursor c = SolaceDB.select(table, fields, selection, selArgs, null);
        if (c == null)
        {
            return null;
        }

        c.moveToFirst();

        try
        {
            for (int i = 0; i < c.getCount(); i++)
            {
                // The template's values are read again for each row; only their classes matter,
                // not their contents.
                Object[] values = obj.getValues();
                Object[] vals = new Object[values.length];

                for (int j = 0; j < fields.length; j++)
                {
                    if (values[j] instanceof String)
                    {
                        vals[j] = c.getString(j);
                    }
                    else if (values[j] instanceof Integer)
                    {
                        vals[j] = c.getInt(j);
                    }
                    else if (values[j] instanceof Double)
                    {
                        vals[j] = c.getDouble(j);
                    }
                    else if (values[j] instanceof Boolean)
                    {
                        if (c.getInt(j) == 1)
                        {
                            vals[j] = true;
                        }
                        else
                        {
                            vals[j] = false;
                        }
                    }
                    else if (values[j] instanceof Date)
                    {
                        vals[j] = Utilities.stringDatetime(c.getString(j));
                    }
                }
                @SuppressWarnings("unchecked")
                T nt = (T) obj.getClass().newInstance();
                nt.loadValues(vals);
                result.add(nt);
                c.moveToNext();
            }
            c.close();
            return result;
        }
        catch (Exception e)
        {
            c.close();
            throw new RuntimeException("superfind", e);
        }
    }

    /**
     * Same decoding as the shorter select, but passes grouping, having, order and limit through to
     * SolaceDB.select.
     */
    public static <T extends SolaceObject> ArrayList<T> select(T obj, String selection, String grouping, String having, String order, String limit, Object... selectArgs)
    {
        SolaceObject.createIfNotExist(obj);

        ArrayList<T> result = new ArrayList<T>();
        String table = obj.getTableName();
        String[] fields = obj.getFieldNames();
        String[] selArgs = null;

        if (selection != null && selectArgs != null && selectArgs.length > 0 && selectArgs[0] != null)
        {
            selArgs = new String[selectArgs.length];
            for (int y = 0; y < selectArgs.length; y++)
            {
                selArgs[y] = selectArgs[y].toString();
            }
        }

        // This overload goes straight on to use the cursor, with no null check like the one in the
        // shorter select.
        Cursor c = SolaceDB.select(table, fields, selection, selArgs, grouping, having, order, limit);
        c.moveToFirst();

        try
        {
            for (int i = 0; i < c.getCount(); i++)
            {
                Object[] values = obj.getValues();
                Object[] vals = new Object[values.length];

                for (int j = 0; j < fields.length; j++)
                {
                    if (values[j] instanceof String)
                    {
                        vals[j] = c.getString(j);
                    }
                    else if (values[j] instanceof Integer)
                    {
                        vals[j] = c.getInt(j);
                    }
                    else if (values[j] instanceof Double)
                    {
                        vals[j] = c.getDouble(j);
                    }
                    else if (values[j] instanceof Boolean)
                    {
                        if (c.getInt(j) == 1)
                        {
                            vals[j] = true;
                        }
                        else
                        {
                            vals[j] = false;
                        }
                    }
                    else if (values[j] instanceof Date)
                    {
                        vals[j] = Utilities.stringDatetime(c.getString(j));
                    }
                }
                @SuppressWarnings("unchecked")
                T nt = (T) obj.getClass().newInstance();
                nt.loadValues(vals);
                result.add(nt);
                c.moveToNext();
            }
            c.close();
            return result;
        }
        catch (Exception e)
        {
            c.close();
            throw new RuntimeException("superfind", e);
        }
    }

    /**
     * Returns the first row whose key columns equal args in order, or null when there is no match
     * or any argument is null.
     */
    public static <T extends SolaceObject> T find(T obj, Object... args)
    {
        SolaceObject.createIfNotExist(obj);
        String table = obj.getTableName();
        String[] keyCols = obj.getKeyColumns();
        String[] argVals = new String[args.length];
        StringBuilder queryCols = new StringBuilder();

        for (int y = 0; y < args.length; y++)
        {
            if (args[y] == null)
            {
                return null;
            }
            if (y != 0)
            {
                queryCols.append(" AND ");
            }
            // Columns are qualified with the table name, so keys {"id","rev"} on table "t" give
            // "t.id = ? AND t.rev = ?".
            queryCols.append(table);
            queryCols.append(".");
            queryCols.append(keyCols[y]);
            queryCols.append(" = ?");
            if (args[y] != null)
            {
                argVals[y] = args[y].toString();
            }
        }

        String[] fields = obj.getFieldNames();
        Cursor c = SolaceDB.select(table, fields, queryCols.toString(), argVals, null);
        // The cursor is closed before returning on no match, as on every other exit from this
        // method.
        if (c.getCount() < 1)
        {
            c.close();
            return null;
        }
        c.moveToFirst();

        try
        {
            Object[] values = obj.getValues();
            Object[] vals = new Object[values.length];

            for (int j = 0; j < fields.length; j++)
            {
                // Unlike select and all, a SQL NULL column is checked first, so it decodes to null
                // instead of going through a typed getter.
                if (c.getString(j) == null)
                {
                    vals[j] = null;
                }
                else if (values[j] instanceof String)
                {
                    vals[j] = c.getString(j);
                }
                else if (values[j] instanceof Integer)
                {
                    vals[j] = c.getInt(j);
                }
                else if (values[j] instanceof Double)
                {
                    vals[j] = c.getDouble(j);
                }
                else if (values[j] instanceof Boolean)
                {
                    if (c.getInt(j) == 1)
                    {
                        vals[j] = true;
                    }
                    else
                    {
                        vals[j] = false;
                    }
                }
                else if (values[j] instanceof Date)
                {
                    vals[j] = Utilities.stringDatetime(c.getString(j));
                }
            }

            c.close();
            @SuppressWarnings("unchecked")
            T newObj = (T) obj.getClass().newInstance();
            newObj.loadValues(vals);
            return newObj;
        }
        catch (Exception e)
        {
            c.close();
            throw new RuntimeException("superfind", e);
        }
    }

    /**
     * Loads every row of the table without a filter. Dates use a different parser here than in
     * select and find.
     */
    public static <T extends SolaceObject> ArrayList<T> all(T obj)
    {
        SolaceObject.createIfNotExist(obj);
        String table = obj.getTableName();
        String[] fields = obj.getFieldNames();
        ArrayList<T> result = new ArrayList<T>();

        Cursor c = SolaceDB.select(table, fields);
        if (c == null)
        {
            return null;
        }

        c.moveToFirst();

        try
        {
            for (int i = 0; i < c.getCount(); i++)
            {
                Object[] values = obj.getValues();
                Object[] vals = new Object[values.length];

                for (int j = 0; j < fields.length; j++)
                {
                    if (values[j] instanceof String)
                    {
                        vals[j] = c.getString(j);
                    }
                    else if (values[j] instanceof Integer)
                    {
                        vals[j] = c.getInt(j);
                    }
                    else if (values[j] instanceof Double)
                    {
                        vals[j] = c.getDouble(j);
                    }
                    else if (values[j] instanceof Boolean)
                    {
                        if (c.getInt(j) == 1)
                        {
                            vals[j] = true;
                        }
                        else
                        {
                            vals[j] = false;
                        }
                    }
                    else if (values[j] instanceof Date)
                    {
                        try
                        {
                            // Parses with UTCFormatter first; if that throws
                            // IllegalStateException, it falls back to the Utilities format that
                            // save writes, and a null column stays null in both paths.
                            vals[j] = c.getString(j) != null ? UTCFormatter.stringToDate(c.getString(j)) : null;
                        }
                        catch (IllegalStateException ise)
                        {
                            vals[j] = c.getString(j) != null ? Utilities.stringDatetime(c.getString(j)) : null;
                        }
                    }
                    else
                    {
                        // Template values of any other class, or null, yield null for that field.
                        vals[j] = null;
                    }
                }
                @SuppressWarnings("unchecked")
                T nt = (T) obj.getClass().newInstance();
                nt.loadValues(vals);
                result.add(nt);
                c.moveToNext();
            }
            c.close();
            return result;
        }
        catch (Exception e)
        {
            c.close();
            throw new RuntimeException("superfind", e);
        }
    }

    /**
     * Deletes rows matching this instance's keys. It returns without action when key values are
     * null or there are no key columns.
     */
    public <T extends SolaceObject> void delete(T obj)
    {
        if (obj.getKeyValues() == null)
        {
            return;
        }
        if (obj.getKeyColumns().length == 0)
        {
            return;
        }

        String table = obj.getTableName();
        String[] keyCols = obj.getKeyColumns();
        Object[] args = obj.getKeyValues();
        String[] argVals = new String[args.length];
        StringBuilder queryCols = new StringBuilder();

        for (int y = 0; y < args.length; y++)
        {
            if (y != 0)
            {
                queryCols.append(" AND ");
            }
            // Builds the same table-qualified clause as find, one "= ?" per key value.
            queryCols.append(table);
            queryCols.append(".");
            queryCols.append(keyCols[y]);
            queryCols.append(" = ?");
            argVals[y] = args[y].toString();
        }

        SolaceDB.delete(obj.getTableName(), queryCols.toString(), argVals);
    }

    public static void drop(String table)
    {
        SolaceDB.drop(table);
    }

    /**
     * A random UUID in its standard 36-character hyphenated text form.
     */
    public static String create()
    {
        UUID u = UUID.randomUUID();
        return u.toString();
    }

    public static String create(String u)
    {
        // Takes characters 0–2, 4–6, 8–10, 12–18 and 20–30 and joins them with hyphens, dropping
        // the characters at indexes 3, 7, 11 and 19 and anything after index 30. The input needs
        // at least 31 characters, or substring throws.
        return u.substring(0, 3) + "-" + u.substring(4, 7) + "-" + u.substring(8, 11) + "-" + u.substring(12, 19) + "-" + u.substring(20, 31);
    }

    /**
     * Parses a decimal integer, for example "42" to 42. Null or text that does not parse, such as
     * "12a", gives 0.
     */
    public int getInt(String str)
    {
        if (str != null)
        {
            try
            {
                return Integer.valueOf(str);
            }
            catch (Exception e)
            {
                return 0;
            }
        }
        return 0;
    }

    public <T extends SolaceObject> boolean isTatbleExist(T obj)
    {
        try
        {
            // Runs a query with limit "0" against the table and its fields. Any SQLiteException,
            // such as a missing table or column, makes this return false.
            Cursor c = SolaceDB.select(obj.getTableName(), obj.getFieldNames(), null, null, null, null, null, "0");
            c.close();
            return true;
        }
        catch (SQLiteException e)
        {
            return false;
        }
    }

}
