package br.com.zenlalin.sigmavtr.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens and closes the connection to the users database.
 */
public class ClienteDao {

	private final BancoManager banco;
	private SQLiteDatabase db;

	public ClienteDao(BancoManager banco) {
		this.banco = banco;
	}

	public void open() {
		db = banco.getWritableDatabase();
	}

	public SQLiteDatabase get() {
		return db;
	}

	public void close() {
		banco.close();
	}
}
