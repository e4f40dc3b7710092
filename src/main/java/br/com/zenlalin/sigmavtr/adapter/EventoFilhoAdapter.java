/*
 * Shows child events as rows of custom_row_eventos_filhos, the same layout
 * DetalheAtendimentoAdapter uses for them. At construction an empty list receives one null
 * placeholder, so the list shows a single blank row instead of nothing. getView fills in the code,
 * description, reception date formatted for the locale, and the closed checkbox, and skips all
 * binding for the placeholder.
 */
package br.com.zenlalin.sigmavtr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.EventoFilho;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Utils;

import java.util.List;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

public class EventoFilhoAdapter extends ArrayAdapter<EventoFilho> {

    private Context context = null;

    private List<EventoFilho> items = null;

    public EventoFilhoAdapter(Context context, int resource, List<EventoFilho> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        // The null is added to the caller's own list, so the caller sees the placeholder as well.
        if (items.size() == 0) {
            items.add(null);
        }
    }

    /**
     * Shows the position and id in a toast, for example "2 2", since ArrayAdapter's item id equals
     * the position.
     */
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        ToastCompat.makeText(context, position + " " + id, Toast.LENGTH_LONG).show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            EventoFilho eventoFilho = items.get(position);
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.custom_row_eventos_filhos, null);
            }
            // With no holder, the views are looked up again on every call, whether the row is new
            // or recycled.
            TextView nmNumber = convertView.findViewById(R.id.nmNumber);
            TextView nmProblem = convertView.findViewById(R.id.nmProblem);
            TextView nmOpening = convertView.findViewById(R.id.nmOpening);
            CheckBox chkIsClosed = convertView.findViewById(R.id.chkIsClosed);

            // For the null placeholder the row's views are left as they were.
            if (eventoFilho != null) {
                nmNumber.setText(eventoFilho.getCodigoEvento());
                nmProblem.setText(eventoFilho.getDescricao());

                // The locale name is matched against the Constantes values, and any other language
                // uses the Portuguese pattern.
                if (Constantes.LANGUAGE_ENGLISH.equals(Locale.getDefault().getDisplayLanguage())) {
                    nmOpening.setText(Utils.formatarData(eventoFilho.getDtRecepcao(), Constantes.PATTERN_ENGLISH));
                } else if (Constantes.LANGUAGE_ESPANHOL.equals(Locale.getDefault().getDisplayLanguage())) {
                    nmOpening.setText(Utils.formatarData(eventoFilho.getDtRecepcao(), Constantes.PATTERN_ESPANHOL));
                } else {
                    nmOpening.setText(Utils.formatarData(eventoFilho.getDtRecepcao(), Constantes.PATTERN_PORTUGUES));
                }

                // Null hides the checkbox, and the Boolean is unboxed only after that check.
                if (eventoFilho.isClosed() != null) {
                    chkIsClosed.setChecked(eventoFilho.isClosed());
                    chkIsClosed.setVisibility(View.VISIBLE);
                } else {
                    chkIsClosed.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            // The message is the enclosing method's name, "getView".
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }

        return convertView;
    }

}
