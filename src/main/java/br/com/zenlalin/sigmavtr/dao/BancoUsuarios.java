package br.com.zenlalin.sigmavtr.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.util.Constantes;

import java.io.IOException;

/**
 * The database of the device's user (table usuarios_tbl), created by the script res/raw/usuarios.sql.
 */
public class BancoUsuarios extends BancoManager {

	private static final String NOME_BANCO = "bancoUsuarios";
	private static final int VERSAO_BANCO = 1;

	public BancoUsuarios(Context context) {
		super(context, NOME_BANCO, VERSAO_BANCO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			byFile(R.raw.usuarios, db);
		} catch (IOException e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
			// Without the table the database is useless: failing undoes the creation for the next open.
			throw new SQLException("usuarios.sql", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
