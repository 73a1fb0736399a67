/*
 * Stores message bodies in a msg_body_record table in a SQLite file under the app's files
 * directory. Each row has an auto-increment id and a trySendTimes counter, so bodies can be read
 * back in id order, have their counter raised and be deleted. Each method opens the database by
 * path, does one operation and closes it in finally. Exceptions are logged and swallowed, so
 * callers see an empty list or nothing happening on failure. save and incrementTrySendTimes create
 * the table when a probe query fails, while deleteById simply returns.
 */
package com.quararex.login;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import com.quararex.wifilocating.netutil.StringUtils;

/**
 * 日志记录查询工具类
 *
 */
public final class MessageBodyRecordUtil {
    /**
     * 获取所有日志信息
     * @param context
     * @return
     */
    public static List getAll(Context context){
        Logger.info("MessageBodyRecordUtil", "获取所有日志信息");
        // If opening the database or querying fails, for example on a missing table, this empty
        // list is returned.
        List list = new ArrayList(0);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String dbPath = getDbPath(context);
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // Ids auto-increment, so ordering by id returns rows oldest first.
            cursor = db.rawQuery("SELECT * FROM msg_body_record ORDER BY id", null);
            while(cursor.moveToNext()){
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String bodyContent = cursor.getString(cursor.getColumnIndex("bodyContent"));
                int trySendTimes = cursor.getInt(cursor.getColumnIndex("trySendTimes"));
                
                // Each row becomes an EventRecord carrying its id, body and retry count, ready for
                // deleteById or incrementTrySendTimes.
                EventRecord record = new EventRecord();
                record.setId(id);
                record.setBodyContent(bodyContent);
                record.setTrySendTimes(trySendTimes);
                list.add(record);
            }
            Logger.info("MessageBodyRecordUtil", "获取所有日志信息成功, 列表: " + list);
        } catch (Exception e) {
            Logger.errorWithThrowable("MessageBodyRecordUtil", "获取所有日志信息发生异常：", e);
        }finally{
            // The cursor is closed before its database, and each close is skipped if that open
            // never happened.
            if(cursor != null){cursor.close();}
            if (db != null){db.close();}
        }
        return list;
    }

    /**
     * 删除传入id的日志记录
     * @param context
     * @param id
     */
    public static void deleteById(Context context, int id){
        String dbPath = getDbPath(context);
        Logger.info("MessageBodyRecordUtil", "删除日志信息: " + id);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            try{
                // Probe query: it throws when the table is missing. The cursor is closed at once
                // because only the exception matters.
                db.rawQuery("SELECT * FROM msg_body_record", null).close();
            }catch(Exception e){
                // 表不存在时无需删除
                return;
            }
            // The id is bound as a parameter. An unknown id deletes nothing and still logs
            // success.
            db.execSQL("DELETE FROM msg_body_record WHERE id=?", new Object[]{id});
            Logger.info("MessageBodyRecordUtil", "删除日志信息: " + id + " 成功");
        } catch (Exception e) {
            Logger.errorWithThrowable("MessageBodyRecordUtil", "删除日志信息发生异常：", e);
        }finally{
            if(db != null){db.close();}
        }
    }

    /**
     * 保存日志信息
     * @param context
     * @param body
     */
    public static void save(Context context, String body){
        Logger.info("MessageBodyRecordUtil", "保存日志信息: " + body);
        String dbPath = getDbPath(context);
        // An empty body is not stored and no database is opened, though the path is still computed
        // and logged.
        if(!StringUtils.isEmpty(body)){
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                // 避免表不存在时，操作异常
                try{
                    // Probe query, as in deleteById. Here a failure leads to creating the table
                    // instead of returning.
                    db.rawQuery("SELECT * FROM msg_body_record", null).close();
                }catch(Exception e){
                    // The created columns id, bodyContent and trySendTimes must match the names
                    // getAll reads.
                    try{
                        // 创建表
                        db.execSQL(" CREATE TABLE msg_body_record (id INTEGER PRIMARY KEY autoincrement, " +
                                "bodyContent TEXT, trySendTimes INTEGER) ");
                    }catch(Exception e1){
                        Logger.errorWithThrowable("MessageBodyRecordUtil", "创建表 msg_body_record 发生异常", e);
                        return;
                    }
                }
                // New rows start with trySendTimes 0.
                db.execSQL("INSERT INTO msg_body_record (bodyContent, trySendTimes) VALUES(?, 0)", new Object[]{body});
                Logger.info("MessageBodyRecordUtil", "保存日志信息: " + body + " 成功");
            } catch (Exception e) {
                Logger.errorWithThrowable("MessageBodyRecordUtil", "保存日志信息发生异常：", e);
            }finally{
                if(db != null){db.close();}
            }
        }
    }

    /**
     * 获取数据库路径
     * @param context
     * @return
     */
    private static String getDbPath(Context context){
        String path = "";
        // A null context leaves the path empty. Otherwise every method uses the same file,
        // snda_woa_dc.db, under getFilesDir().
        if(context != null){
            // 存放到内置存储中
            path = context.getFilesDir().getPath() + "/snda_woa_dc.db";
        }
        Logger.info("MessageBodyRecordUtil", "datacollection database path = " + path);
        return path;
    }

    /**
     * 将尝试重新发送次数+1
     * @param context
     * @param id
     */
    public static void incrementTrySendTimes(Context context, int id){
        Logger.info("MessageBodyRecordUtil", "修改日志信息: " + id + " 的尝试提交次数");
        SQLiteDatabase db = null;
        String dbPath = getDbPath(context);
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // 避免表不存在时，操作异常
            try{
                db.rawQuery("SELECT * FROM msg_body_record", null).close();
            }catch(Exception e){
                // On a fresh database the table is created here, so the UPDATE below finds no row
                // and changes nothing.
                try{
                    // 创建表
                    db.execSQL(" CREATE TABLE msg_body_record (id INTEGER PRIMARY KEY autoincrement, " +
                            "bodyContent TEXT, trySendTimes INTEGER) ");
                }catch(Exception e1){
                    Logger.errorWithThrowable("MessageBodyRecordUtil", "创建表 msg_body_record 发生异常", e);
                    return;
                }
            }
            // Adds exactly 1 to the matching row, for example 0 becomes 1. An unknown id updates
            // nothing.
            db.execSQL("UPDATE msg_body_record SET trySendTimes=trySendTimes+1 where id=" + id);
            Logger.info("MessageBodyRecordUtil", "修改日志信息: " + id + " 的尝试提交次数 成功");
        } catch (Exception e) {
            Logger.errorWithThrowable("MessageBodyRecordUtil", 
                "修改日志信息: " + id + " 的尝试提交次数发生异常：", e);
        }finally{
            if(db != null){db.close();}
        }
    }
}
