/*
 * Shows the manual events carried in the ManualEventToSend Intent extra, or a single message row
 * when there are none. onCreate picks the adapter once from the event count. onResume registers
 * the screen with the application object and passes Utils.confBuild a listener that cancels
 * notifications.
 */
package br.com.zenlalin.sigmavtr.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.adapter.ManualEventsAdapter;
import br.com.zenlalin.sigmavtr.bean.ManualEvent;
import br.com.zenlalin.sigmavtr.bean.ManualEventToSend;
import br.com.zenlalin.sigmavtr.controle.ControleActivity;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ManualEventsView extends ControleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.manual_events_view);

        ListView listView = (ListView) findViewById(R.id.manualEventsView);

        getSupportActionBar().setTitle(R.string.tltEventosManuais);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        ManualEventToSend manualEventToSend = (ManualEventToSend) intent
                .getSerializableExtra("manualEventToSend");

        // Starts empty, so a missing extra leads to the message row rather than a null list.
        List<ManualEvent> events = new ArrayList<>();

        if (manualEventToSend != null) {

            events = manualEventToSend.getManualEventList();
        }
        ArrayAdapter<?> adapter;

        // With one or more events, the custom adapter receives the whole ManualEventToSend, not
        // just the list; otherwise a plain ArrayAdapter holding one string tells the user there
        // are no events.
        if (events.size() >= 1) {

            adapter = new ManualEventsAdapter(this,
                    android.R.layout.simple_list_item_1, manualEventToSend);

        } else {
            // Se nao existe evento, avisar.
            List<String> values = new ArrayList<>();
            values.add(getString(R.string.lblMsgNenhumEventoManual));

            adapter = new ArrayAdapter<>(getApplicationContext(),
                    android.R.layout.simple_list_item_1, values);
        }

        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Atribui a activity atual para que possa ser tratada a resposta.
        ((SigmaVtrMobile) getApplicationContext())
                .setSegueActivity(ManualEventsView.class);

        builderCreate();
    }

    private void builderCreate() {

        // Called on every resume; the listener passes this activity to
        // UtilNotification.cancelAllNotifications.
        Utils.confBuild(getApplicationContext(),
                ((dialog, id) -> UtilNotification
                        .cancelAllNotifications(ManualEventsView.this)));
    }
}
