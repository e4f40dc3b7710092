/*
 * Creates the one-table 'url' database. Both SQLiteOpenHelper callbacks and the public criar() run
 * the same create-if-not-exists statement inside a transaction. criar() opens the database file
 * directly through the Context rather than through the helper. The private criar closes whatever
 * handle it is given.
 */
package br.com.zenlalin.sigmavtr.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.zenlalin.sigmavtr.util.Constantes;

public class CreateDataBase extends SQLiteOpenHelper {
		
	//CONSTANTES DO BANCO DE DADOS ======================================
	public static final String TABLE = "url";
	public static final String DB_NAME = "dBusuarios";
	private static final int DB_VERSION = 1;
	 
	/**
	 * 'if not exists' makes the statement harmless to rerun, which onUpgrade and each criar() call
	 * rely on.
	 */
	private final String CREATE_TABLE = "create table if not exists " + TABLE
			+ " (_id integer primary key autoincrement, "
			+ "url text);";
	
	private Context context;
	
	//====================================================================

		public CreateDataBase(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			Log.w("CREATE", "INICIANDO: CreateDataBase()!");
			this.context = context;
		}

		public void onCreate(SQLiteDatabase db) {
			criar(db);
		}

		/**
		 * Nothing is dropped on upgrade; the table is only created if absent, so a changed
		 * CREATE_TABLE would not alter an existing table.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
			criar(db);
		}
		
		/**
		 * Any failure to open the database is logged under the enclosing method's name, found
		 * through an anonymous class, and swallowed, so callers see no error.
		 */
		public void criar() {
			try {
				SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
				criar(database);
			} catch (Exception e) {
				Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
			}
		}
		
		private void criar(SQLiteDatabase db) {
			try {
				Log.w("CREATE", "INICIANDO!");
				db.beginTransaction();
				
				//CRIANDO A TABELA URL
				Log.w("CREATE", "INICIANDO: " + "CREATE_TABLE_RECEPTOR");
					db.execSQL(CREATE_TABLE);
				Log.w("CREATE", "INICIANDO: " + "SUCCESS");
				
				db.setTransactionSuccessful();
				
			} catch (SQLiteException e) {
				Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached; after an
				// SQLiteException it rolls back. The handle is then closed either way.
				db.endTransaction();
				db.close();
			}
		}
}
