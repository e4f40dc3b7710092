/*
 * Lists the manual events held by a shared ManualEventToSend as buttons labelled with the code, a
 * hyphen and the description, and sends the event whose button is tapped. A tap shows progress,
 * stores that event's code in the shared ManualEventToSend and passes its request parameters to
 * EventsDao. The callback hides progress and shows a success toast only if the response text
 * contains ACK, an error toast otherwise. It then finishes the hosting Activity on both paths.
 */
package br.com.zenlalin.sigmavtr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.ManualEvent;
import br.com.zenlalin.sigmavtr.bean.ManualEventToSend;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.dao.http.EventsDao;
import br.com.zenlalin.sigmavtr.util.Progress;

import com.android.volley.VolleyError;

import me.drakeet.support.toast.ToastCompat;

public class ManualEventsAdapter extends ArrayAdapter<ManualEvent> {

    /**
     * One object is shared by all rows, and each tap overwrites its event code, so the request
     * carries the code of the last tap.
     */
    private ManualEventToSend manualEventToSend;

    /**
     * Must be an Activity, because both callbacks cast it to Activity to finish it and any other
     * Context throws ClassCastException.
     */
    private Context context;

    public ManualEventsAdapter(Context ctx, int textViewResourceId, ManualEventToSend manualEventToSend) {
        super(ctx, textViewResourceId, manualEventToSend.getManualEventList());
        this.manualEventToSend = manualEventToSend;
        this.context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater;
        if (v == null) {
            inflater = LayoutInflater.from(getContext());
            // Runs only when no recycled row is given; a reused row keeps its layout and only gets
            // new text and a new listener.
            v = inflater.inflate(R.layout.custom_row_manual_event, null);
        }

        // Indexed from manualEventToSend's list rather than getItem, so it lines up with position
        // only while that list is the one the adapter shows.
        ManualEvent manualEvent = manualEventToSend.getManualEventList().get(position);

        final Button buttonListItem = (Button) v.findViewById(R.id.btnEvent);
        String codeDescriptionEvent = manualEvent.getCode() + " - " + manualEvent.getDescription();

        buttonListItem.setText(codeDescriptionEvent);

        buttonListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Progress.progressShow(getContext());
                // Must be set before sendEvent, so that getRequestParams carries this row's code.
                manualEventToSend.setEventCode(manualEvent.getCode());
                sendEvent(manualEventToSend);

            }
        });

        return v;
    }

    private void sendEvent(ManualEventToSend manualEventToSend) {
        new EventsDao()
                .send(context, manualEventToSend.getRequestParams(), new Response() {
                    @Override
                    public void success(Object response) {
                        Progress.progressDismiss();
                        // Casts to String, so a response of another type throws
                        // ClassCastException; any reply text containing ACK anywhere counts as
                        // success.
                        if (((String) response).contains("ACK")) {
                            ToastCompat.makeText(context, context.getResources().getString(R.string.msgSucessoEnvioEvento),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            ToastCompat.makeText(context, context.getString(R.string.msgErrorSendingEvent),
                                    Toast.LENGTH_LONG).show();
                        }

                        ((Activity) context).finish();
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // The network-error path also dismisses progress first and then finishes
                        // the Activity, so the screen closes whether or not the send worked.
                        Progress.progressDismiss();

                        ToastCompat.makeText(context, context.getString(R.string.msgErrorSendingEvent),
                                Toast.LENGTH_LONG).show();

                        ((Activity) context).finish();
                    }
                });
    }
}
