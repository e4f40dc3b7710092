/*
 * Stores a single server URL in the 'url' table. The constructor makes sure the table exists.
 * getUrl reads the first row, and salvar inserts when no URL is found and otherwise overwrites the
 * url column of every row. Each method opens its own handle into the shared db field and closes it
 * in finally.
 */
package br.com.zenlalin.sigmavtr.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.zenlalin.sigmavtr.util.Constantes;

public class UrlDao {

	private final Context ctx;	
	private static final String[] COLUNAS = new String[] { "_id", "url" };
	protected SQLiteDatabase db;

	public UrlDao(Context context) {
		Log.w("RECEPTOR", "ENTROU NA CLASSE RECEPTORDAO!");
		this.ctx = context;
		new CreateDataBase(context).criar();
	}
	
	/**
	 * Returns the url column of the first row the query yields. It returns null when the table is
	 * empty, when that column is null, or when the read fails; exceptions are logged and
	 * swallowed.
	 */
	public String getUrl() {
		Cursor cursor = null;
		String url = null;
		try {
			db = ctx.openOrCreateDatabase(CreateDataBase.DB_NAME, Context.MODE_PRIVATE, null);
			cursor = db.query(CreateDataBase.TABLE, COLUNAS, null, null, null, null, null);
			if (cursor.moveToNext()) {
				// Index 1 is "url", following the order in COLUNAS.
				url = cursor.getString(1);
			}
			return url;
		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return null;
	}
	
	/**
	 * Chooses insert or update from getUrl(), so a failed read also leads to an insert. Returns
	 * the insert row id, the number of updated rows, or 0 after an exception.
	 */
	public long salvar(String url) {
		try {	
			if (getUrl() == null) {
				return inserir(url);
			} else {
				return atualizar(url);
			}			
			
		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
		} finally {
			db.close();
		}
		return 0;
	}

	private long inserir(String url) {
		try {
			db = ctx.openOrCreateDatabase(CreateDataBase.DB_NAME, Context.MODE_PRIVATE, null);
			ContentValues cValues = new ContentValues();
			cValues.put("url", url);
			// insert returns the new row id, or -1 when SQLite rejects the row.
			return db.insert(CreateDataBase.TABLE, "", cValues);
		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
		} finally {
			db.close();
		}
		return 0;
	}
	
	private long atualizar(String url) {
		try {
			db = ctx.openOrCreateDatabase(CreateDataBase.DB_NAME, Context.MODE_PRIVATE, null);
			ContentValues cValues = new ContentValues();
			cValues.put("url", url);		
			// With a null where clause every row's url is replaced, and the return is the number
			// of rows changed.
			return db.update(CreateDataBase.TABLE, cValues, null, null);
		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
		} finally {
			db.close();
		}
		return 0;
	}
}
