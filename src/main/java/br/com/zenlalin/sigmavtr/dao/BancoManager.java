/*
 * Abstract SQLiteOpenHelper base that keeps the Context so subclasses can run SQL scripts stored
 * as raw resources from their own onCreate and onUpgrade.
 */
package br.com.zenlalin.sigmavtr.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class BancoManager extends SQLiteOpenHelper {

	protected Context context;	

	public BancoManager(Context c, String pNome, int pVersao) {
		super(c, pNome, null, pVersao);
		
		this.context = c;
	}

	/**
	 * Reads the raw resource line by line, trims each line and skips blank ones, and appends lines
	 * until one ends with ';', then runs the buffered statement and clears the buffer. Lines are
	 * joined with no space, so 'create table t' then '(id int);' runs as 'create table t(id
	 * int);'. Text after the last ';' is never executed.
	 */
	protected void byFile(int rawResource, final SQLiteDatabase pDB) throws IOException {

		 StringBuilder sqlTemp = new StringBuilder();
		 try (BufferedReader bufferIn = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawResource)))) {
			 String linha;
			 while ((linha = bufferIn.readLine()) != null) {
				 linha = linha.trim();
				 if (linha.length() > 0) {
					 sqlTemp.append(linha);
					 if (linha.endsWith(";")) {
						 pDB.execSQL(sqlTemp.toString());
						 sqlTemp.delete(0, sqlTemp.length());
					 }
				 }
			 }
		 }
	}

	@Override
	public abstract void onCreate(SQLiteDatabase db);

	@Override
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion);
}
