/*
 * Numeric codes for kinds of database change, with get mapping a code back to its constant.
 */
package com.peltafen.gpsapp.sql;

public enum QueryType
{
    UNKNOWN(0),
    INSERT(1),
    UPDATE(2),
    DELETE(3),
    DELETE_AND_INSERT(4);

    private  int id;

    QueryType(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Linear scan over values; a code with no match, such as 9, yields UNKNOWN rather than null.
     */
    public static QueryType get(int id)
    {
        for (QueryType t : values())
        {
            if(id == t.getId())
            {
                return t;
            }
        }

        return UNKNOWN;
    }
}
