/*
 * Builds SQLite statement strings for the wristband data tables from the shared table and column
 * name constants; callers run the returned SQL themselves. The main-table rebuild relies on a
 * fixed call order: getTempTable renames the old table, createTableSql makes the new one, copyData
 * moves the rows over, and deleteTempTable drops the renamed copy. The clock table must exist
 * through getCreatClockTable before getInitString's insert runs.
 */
package com.jalribex.shouhuan.utils;

public class SqlUtils {
    public static final String tableName = "youhoung_shouhuan";
    public static final String detailTableName = "youhoung_shouhuan_detail";
    public static final String heartTableName = "youhoung_shouhuan_heart";
    public static final String tempTableName = "youhoung_shouhuan_temp";
    public static final String STEPS = "steps";
    public static final String DATA_TYPE = "data_type";
    public static final String DISTANCE = "distance";
    public static final String DATE = "date";
    public static final String TIME_BUCKET = "time";
    public static final String deepSleep = "deepSleep";
    public static final String lightSleep = "lightSleep";
    public static final String sportTime = "sportTime";
    public static final String CALORIE = "calorie";
    public static final String RUN_STEPS = "run_steps";
    public static final String Device_Mac = "address";
    public static final String rateIndex = "rateIndex";
    public static final String rate1 = "rate1";
    public static final String rate2 = "rate2";
    public static final String rate3 = "rate3";
    public static final String rate4 = "rate4";
    public static final String rate5 = "rate5";
    public static final String rate6 = "rate6";
    public static final String rate7 = "rate7";
    public static final String rate8 = "rate8";
    public static final String rate9 = "rate9";
    public static final String rate10 = "rate10";
    public static final String rate11 = "rate11";
    public static final String rate12 = "rate12";



    /**
     * Unlike the names above, these are not final, so reassigning one changes every statement
     * built afterwards.
     */
    public static String tableClock = "jstylehealth_clock";
    public static String Time = "time";
    public static String Day = "day";
    public static String Flag = "flag";
    public static String BPM = "BPM";
    /**
     * Holds the same text as rateIndex, so the main table's sleep-quality column and the heart
     * table's rateIndex column share one name.
     */
    public static final String SleepQulite = "rateIndex";

    
    
    
    /**
     * Adds the sleep quality column to the main table.
     *
     * @return the ALTER TABLE statement
     */
    public static String upgradeSleep(){

        // Run this only on a main table that lacks the column; a table built by createTableSql
        // already has it, and adding it again would fail.
        return "ALTER TABLE " + tableName + " ADD COLUMN " + SleepQulite + " INTEGER";

    }
    public static String createTableSql() {
        StringBuffer sql = new StringBuffer();
        // IF NOT EXISTS makes this a no-op on an existing table, so an older table keeps its old
        // columns; that is why the rename-and-copy sequence exists.
        sql.append("CREATE TABLE ").append(" IF NOT EXISTS ").append(tableName).append('(');
        sql.append(Device_Mac).append(" TEXT,");
        sql.append(STEPS).append(" INTEGER,");
        sql.append(DATA_TYPE).append(" INTEGER,");
        sql.append(DISTANCE).append(" REAL,");
        sql.append(DATE).append(" TEXT,");
        sql.append(deepSleep).append(" INTEGER,");
        sql.append(lightSleep).append(" INTEGER,");
        sql.append(TIME_BUCKET).append(" TEXT,");
        sql.append(RUN_STEPS).append(" INTEGER,");
        sql.append(SleepQulite).append(" INTEGER,");
        // The column order here sets the order that a later select * from this table returns.
        sql.append(CALORIE).append(" REAL);");
        return sql.toString();
    }

    /**
     * Inserts one default clock row with flag 0 and time '00:00'; _id is filled in by
     * AUTOINCREMENT.
     */
    public static String getInitString() {
        StringBuffer sql = new StringBuffer();
        sql.append("insert into ").append(tableClock).append('(');
        sql.append(Flag).append(" ,");
        sql.append(Time).append(" ,");
        sql.append(Day).append(" ) ");
        sql.append(" values ( 0,'00:00','1 2')");
        return sql.toString();
    }

    public static String getCreatClockTable() {

        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE ").append(" IF NOT EXISTS ").append(tableClock).append('(');
        // Only the clock table declares a primary key; the data tables allow duplicate rows for
        // the same address and date.
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(Flag).append(" INTEGER,");
        sql.append(Time).append(" TEXT,");
        sql.append(Day).append(" TEXT);");
        return sql.toString();
    }



    public static String getTempTable(){
        StringBuffer sql = new StringBuffer();
        // After this rename, tableName is free, so createTableSql can build the new layout under
        // that name.
        sql.append("alter table ").append(tableName).append(" rename to ").append(tempTableName);
        return sql.toString();
    }

    public static String copyData(){

        StringBuffer sql = new StringBuffer();
        // The temp table is the old one without the sleep quality column: its columns, in their
        // order, then the ' ' for the sleep quality column.
        sql.append("insert into ").append(tableName)
                .append('(').append(Device_Mac).append(',').append(STEPS).append(',').append(DATA_TYPE)
                .append(',').append(DISTANCE).append(',').append(DATE).append(',').append(deepSleep)
                .append(',').append(lightSleep).append(',').append(TIME_BUCKET).append(',').append(RUN_STEPS)
                .append(',').append(CALORIE).append(',').append(SleepQulite).append(')')
                .append(" select *, ").append(" ' ' ")
                .append("from ").append(tempTableName);
        // Columns are named on the insert side, so CALORIE and SleepQulite may be listed in a
        // different order than in createTableSql. The select side is positional, so its values
        // must still line up with this list.
        return sql.toString();
    }

    public static String deleteTempTable(){
        StringBuffer sql = new StringBuffer();
        // Call this only after copyData succeeds, since the renamed table holds the only copy of
        // the old rows.
        sql.append("drop table ").append(tempTableName);
        return sql.toString();
    }

    public static String createDetailTable() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE ").append(" IF NOT EXISTS ").append(detailTableName).append('(');
        sql.append(Device_Mac).append(" TEXT,");
        sql.append(DATE).append(" TEXT,");
        sql.append(STEPS).append(" INTEGER,");
        // Here distance is declared INTEGER, while the main table declares it REAL.
        sql.append(DISTANCE).append(" INTEGER,");
        sql.append(sportTime).append(" INTEGER,");
        sql.append(CALORIE).append(" REAL);");
        return sql.toString();
    }

    public static String getHeartTableSql(){
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE ").append(" IF NOT EXISTS ").append(heartTableName).append('(');
        sql.append(Device_Mac).append(" TEXT,");
        sql.append(DATE).append(" TEXT,");
        sql.append(TIME_BUCKET).append(" TEXT,");
        // rateIndex is stored as TEXT, and the twelve rate columns after it hold one INTEGER each,
        // in a fixed order from rate1 to rate12.
        sql.append(rateIndex).append(" TEXT,");
        sql.append(rate1).append(" INTEGER,");
        sql.append(rate2).append(" INTEGER,");
        sql.append(rate3).append(" INTEGER,");
        sql.append(rate4).append(" INTEGER,");
        sql.append(rate5).append(" INTEGER,");
        sql.append(rate6).append(" INTEGER,");
        sql.append(rate7).append(" INTEGER,");
        sql.append(rate8).append(" INTEGER,");
        sql.append(rate9).append(" INTEGER,");
        sql.append(rate10).append(" INTEGER,");
        sql.append(rate11).append(" INTEGER,");
        sql.append(rate12).append(" INTEGER);");
        return sql.toString();
    }
}
