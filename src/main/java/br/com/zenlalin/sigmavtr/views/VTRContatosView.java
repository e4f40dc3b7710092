/*
 * Lists the contacts held by the Dto passed in the launching intent under the extra dto, with an
 * up button in the action bar. On each resume it records itself as the application's segue
 * activity, which SplashScreen reads to reopen this screen from a notification, and runs the
 * dialog setup in Utils.confBuild again.
 */
package br.com.zenlalin.sigmavtr.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.adapter.ContatosAdapter;
import br.com.zenlalin.sigmavtr.bean.Contato;
import br.com.zenlalin.sigmavtr.bean.Dto;
import br.com.zenlalin.sigmavtr.controle.ControleActivity;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class VTRContatosView extends ControleActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_view);
        ArrayAdapter<?> contactsAdapter;

        ListView contacts = (ListView) this.findViewById(R.id.contactsView);

        getSupportActionBar().setTitle(R.string.tltContatos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras; when the dto extra is absent, contatos falls
        // back to an empty list below.
        Dto dto = (Dto) getIntent().getExtras().get("dto");

        List<Contato> contatos;

        if (dto != null) {
            contatos = dto.getContatos();
        } else {
            contatos = new ArrayList<>();
        }

        // With no contacts, a one-row String adapter shows the no-contacts message instead, so the
        // list is never blank.
        if (contatos.size() >= 1) {
            contactsAdapter = new ContatosAdapter(this, android.R.layout.simple_list_item_1, contatos);
        } else {
            List<String> msg = new ArrayList<>();
            msg.add(getString(R.string.lblMsgNenhumContato));
            contactsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, msg);
        }

        contacts.setAdapter(contactsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SigmaVtrMobile) this.getApplicationContext()).setSegueActivity(VTRContatosView.class);
        builderCreate();
    }


    private void builderCreate() {
        // The listener handed to confBuild calls UtilNotification.cancelAllNotifications with this
        // activity as the context when it is clicked.
        Utils.confBuild(this.getApplicationContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UtilNotification.cancelAllNotifications(VTRContatosView.this);
            }
        });
    }

}
