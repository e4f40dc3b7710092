/*
 * Reads and writes the local usuarios_tbl table through ClienteDao. Each method opens the DAO,
 * runs one insert, select or update, and closes it in a finally block. Exceptions are logged and
 * the caller gets a default result instead: an unfilled Cliente, null, or 0 rows.
 */
package br.com.zenlalin.sigmavtr.controle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.dao.BancoUsuarios;
import br.com.zenlalin.sigmavtr.dao.ClienteDao;
import br.com.zenlalin.sigmavtr.util.Constantes;

public class ControleCliente {

    public static final String TAG_LOG = "Banco";
    /**
     * Opened at the start of each method and closed in its finally block, so no connection stays
     * open between calls.
     */
    private final ClienteDao banco;
    private final Context context;

    public ControleCliente(Context context) {
        this.context = context;
        banco = new ClienteDao(new BancoUsuarios(this.context));
    }

    /**
     * Inserts a row with only the digito column set. If an exception occurs, the returned Cliente
     * has neither its id nor its digito set.
     */
    public Cliente insertDigitoUsuario(String digito) {
        long id = 0L;
        Cliente cliente = new Cliente();
        try {
            banco.open();
            ContentValues initialValues = new ContentValues();
            initialValues.put("digito", digito);
            id = banco.get().insert("usuarios_tbl", null, initialValues);
            Log.i(TAG_LOG, "id insert: " + id);
            cliente.setId(id);
            cliente.setDigito(digito);
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        } finally {
            this.banco.close();
        }
        return cliente;
    }

    /**
     * Returns the first row of usuarios_tbl as a Cliente, or null when the table is empty or the
     * query fails.
     */
    public Cliente select() {
        Cliente cliente = null;
        Cursor cursor = null;
        try {
            banco.open();
            String query = "select * from usuarios_tbl limit ?";
            String[] param = new String[1];
            // The limit of five is passed as a bound argument, but only the first row is read
            // because moveToNext is called once.
            param[0] = "5";
            cursor = banco.get().rawQuery(query, param);
            if (cursor.moveToNext()) {
                Cliente lido = new Cliente();
                lido.setId(cursor.getLong(cursor.getColumnIndex("id_usuarios")));
                lido.setLogin(cursor.getString(cursor.getColumnIndex("login")));
                lido.setCelular(cursor.getString(cursor.getColumnIndex("telefone")));
                lido.setSenha(cursor.getString(cursor.getColumnIndex("senha")));
                lido.setDigito(cursor.getString(cursor.getColumnIndex("digito")));
                Log.i(TAG_LOG, "id: " + cursor.getInt(cursor.getColumnIndex("id_usuarios")));
                Log.i(TAG_LOG, "usuario: " + cursor.getString(cursor.getColumnIndex("login")));
                Log.i(TAG_LOG, "telefone: " + cursor.getString(cursor.getColumnIndex("telefone")));
                Log.i(TAG_LOG, "-------");
                cliente = lido;
            }
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        } finally {
            // The cursor is closed before the DAO so the query result is released first; it is
            // null if the query itself threw.
            if (cursor != null)
                cursor.close();
            this.banco.close();
        }
        return cliente;
    }


    /**
     * With a null where clause, every row in usuarios_tbl gets the new login, password and phone.
     * The method returns the number of rows changed, or 0 on an exception.
     */
    public long update(Cliente cliente) {
        long linhasAfetadas = 0;
        try {
            banco.open();
            ContentValues args = new ContentValues();
            args.put("login", cliente.getLogin());
            args.put("senha", cliente.getSenha());
            args.put("telefone", cliente.getCelular());
            linhasAfetadas = banco.get().update("usuarios_tbl", args, null, null);
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        } finally {
            this.banco.close();
        }
        return linhasAfetadas;
    }

}
