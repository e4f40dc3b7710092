/*
 * Fills one list row per contact with the contact's name and up to two phone buttons; a number
 * that is null or empty hides its button, and a separate no-phone layout shows when neither number
 * exists. When the SIM reports ready, a shown button gets a dial icon, and a click opens the
 * dialer prefilled with that number. Otherwise the button gets a disabled icon and no click
 * listener is set. Rows are recycled through convertView, so getView sets every view's state again
 * on each bind.
 */
package br.com.zenlalin.sigmavtr.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Contato;

import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class ContatosAdapter extends ArrayAdapter<Contato> {
	/**
	 * This is the same list given to the superclass, so getView reads the items the ArrayAdapter
	 * counts.
	 */
	private List<Contato> itens;

	public ContatosAdapter(Context context, int textViewResourceId,
			List<Contato> objects) {
		super(context, textViewResourceId, objects);
		this.itens = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.custom_row_contact, null);
		}

		Contato contato = itens.get(position);
		TextView tvContato = (TextView) view.findViewById(R.id.tvContato);

		tvContato.setText(contato.getNome());
		Button phone1Button = (Button) view.findViewById(R.id.phone1);
		Button phone2Button = (Button) view.findViewById(R.id.phone2);

		// A number counts only if it is non-null and non-empty; a single space still counts as a
		// number.
		boolean phone1 = (contato.getTelefone1() != null && !contato.getTelefone1().isEmpty());
		boolean phone2 = (contato.getTelefone2() != null && !contato.getTelefone2().isEmpty());

		// Every branch sets the visibility of both buttons, because a recycled row keeps whatever
		// state its previous contact left; the no-phone layout shows only in the last one.
		view.findViewById(R.id.noPhoneLayout).setVisibility(View.GONE);
		if (phone1 && phone2) {
			phone1Button.setText(contato.getTelefone1());
			phone2Button.setText(contato.getTelefone2());

			phone1Button.setVisibility(View.VISIBLE);
			phone2Button.setVisibility(View.VISIBLE);

			addOnClick(phone1Button, contato.getTelefone1());
			addOnClick(phone2Button, contato.getTelefone2());
		} else if (phone1) {
			phone1Button.setText(contato.getTelefone1());
			addOnClick(phone1Button, contato.getTelefone1());

			phone1Button.setVisibility(View.VISIBLE);
			phone2Button.setVisibility(View.GONE);
		} else if (phone2) {
			phone2Button.setText(contato.getTelefone2());
			addOnClick(phone2Button, contato.getTelefone2());

			phone1Button.setVisibility(View.GONE);
			phone2Button.setVisibility(View.VISIBLE);
		} else {
			phone1Button.setVisibility(View.GONE);
			phone2Button.setVisibility(View.GONE);

			view.findViewById(R.id.noPhoneLayout).setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void addOnClick(Button button, final String phone){
		// Telephony is checked on every bind, so a SIM that becomes ready takes effect on rows
		// bound afterwards.
		if(isTelephonyEnabled(getContext())) {
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_contact_phone_24px, 0, 0, 0);
			button.setOnClickListener(view -> {
				Intent dial = new Intent(Intent.ACTION_DIAL);
				// A phone of "1234" gives the URI tel:1234; ACTION_DIAL opens the dialer without
				// placing the call.
				dial.setData(Uri.parse("tel:" + phone));
				// The flag is needed because getContext() need not be an Activity, and starting an
				// activity from a non-Activity context requires a new task.
				dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					getContext().startActivity(dial);
				} catch (SecurityException e) {
					Log.e("Dial Permission", "Cannot use dial action " + e.getMessage());
					ToastCompat.makeText(getContext(), getContext().getString(R.string.msgErroPermissao), Toast.LENGTH_LONG).show();
				}
			});
		}
		else {
			button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_contact_phone_24px_disabled, 0, 0, 0);
		}
	}

	private boolean isTelephonyEnabled(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY enables dialing; an absent, locked or unknown SIM, or a null
		// service, disables it.
		return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
