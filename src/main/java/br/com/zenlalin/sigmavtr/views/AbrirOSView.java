/*
 * Android screen for opening a service order (OrdemServico) for the client and event passed in the
 * launching Intent. onCreate ties a new order to the event and builds the form: defect, requestor
 * and estimated-time spinners, plus date and time pickers for scheduling that a checkbox switches
 * on. Each spinner listener writes its choice straight into the shared ordemServico. Defect and
 * requestor lists come from HTTP DAOs through Response callbacks. Menu item 6 copies the text and
 * scheduling fields into the order and sends it with ServiceOrderDao; a valid reply shows a dialog
 * whose OK closes the screen, and any other reply reloads the lists.
 */
package br.com.zenlalin.sigmavtr.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Defect;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.OrdemServico;
import br.com.zenlalin.sigmavtr.bean.Requestor;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.controle.ControleActivity;
import br.com.zenlalin.sigmavtr.dao.http.DefectDao;
import br.com.zenlalin.sigmavtr.dao.http.RequestorDao;
import br.com.zenlalin.sigmavtr.dao.http.ServiceOrderDao;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Progress;
import br.com.zenlalin.sigmavtr.util.Utils;
import br.com.zenlalin.sigmavtr.util.Validator;

import com.android.volley.VolleyError;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

public class AbrirOSView extends ControleActivity implements TimePickerDialog.OnTimeSetListener {

    private Cliente cliente;

    private AlertDialog.Builder builder = null;

    private Evento evento;
    private OrdemServico ordemServico;

    private EditText etObservacoes;
    private Spinner spnDefeito;
    private Spinner spnSolicitante;

    private CheckBox chkAgendamento;
    private EditText etHoraAgendamento;
    private TextView tvData, tvHora;
    private Button etDataAgendamento;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormatter;

    private Spinner spnTempoPrevisto;

    private TimePickerDialog timePickerDialog;

    // Builds the selectable times of a day, stepping by the given number of minutes.
    public static Timepoint[] generateTimepoints(int passoMinutos) {
        // Times are counted as minutes since midnight, so the range 0..1440 covers one whole day.
        final int min = 0;
        final int max = 60 * 24;

        List<Timepoint> timepointList = new ArrayList<>();

        // The last step reaches 1440, which gives hr 24 and is dropped below; with a step of 15
        // that is 97 passes and 96 entries, 00:00 to 23:45.
        for (int i = min; i <= max; i += passoMinutos) {
            // h is the minutes of the whole hours in i, so m is what is left. For example i = 135
            // gives h = 120, hr = 2, m = 15, which is 02:15.
            int h = (i / 60) > 0 ? ((i / 60) * 60) : 0;
            int hr = i/60;
            int m = i - h;

            if (hr != 24)
                timepointList.add(new Timepoint(hr, m));
        }

        return timepointList.toArray(new Timepoint[timepointList.size()]);
    }

    private void closeView(){
        try {
            this.finish();
        } catch (Exception e) {
            // The anonymous Object's enclosing method is closeView, so that name becomes the log
            // message.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abrir_os);
        setTheme(R.style.Theme_sigma_vtr);

        Intent in = getIntent();
        // Both extras are read by key; if either is null the user is sent to login and no views
        // are wired.
        this.cliente = (Cliente) in.getExtras().get("cliente");
        this.evento = (Evento) in.getExtras().get("evento");

        if (Utils.isAnyObjectNull(evento, cliente)) {
            segueLogin();
            return;
        }

        // The order must exist before any spinner listener fires, because each listener writes
        // into it.
        ordemServico = new OrdemServico();
        ordemServico.setEvento(evento);

        etObservacoes = (EditText) findViewById(R.id.etObservacoes);
        spnDefeito = (Spinner) findViewById(R.id.spnDefeito);
        spnSolicitante = (Spinner) findViewById(R.id.spnSolicitante);

        // configurarAgendamento runs before loadCombos, and it looks up every scheduling view
        // before disabling them.
        configurarAgendamento();
        loadCombos();
    }

    /**
     * The list calls return their data through Response callbacks, so each spinner is filled when
     * its answer arrives, in whatever order the answers come.
     */
    private void loadCombos() {
        Progress.progressShow(this);
        listDefects();
        listRequestor();
        Progress.progressDismiss();
    }

    private void listDefects() {
        new DefectDao().list(this, null, new Response() {
            @Override
            public void success(Object object) {
                // The cast relies on DefectDao handing a List<Defect> to success.
                populateDefectsList((List<Defect>) object);
            }

            @Override
            public void error(VolleyError error) {
                Utils.treatErrorResponse(error, AbrirOSView.this);
            }
        });
    }

    private void populateDefectsList(List<Defect> list) {
        ArrayAdapter<Defect> adapter = new ArrayAdapter<Defect>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spnDefeito.setAdapter(adapter);
        // Once the adapter is set, a non-empty list selects its first item and the listener
        // reports it, so the order gets a defect even if the user never touches the spinner.
        this.spnDefeito.setOnItemSelectedListener(new OnItemSelectedDefeitoListener());
    }

    private void listRequestor() {
        new RequestorDao().list(this, null, new Response() {
            @Override
            public void success(Object object) {
                populateRequestorList((List<Requestor>) object);
            }

            @Override
            public void error(VolleyError error) {
                Utils.treatErrorResponse(error, AbrirOSView.this);
            }
        });
    }

    private void populateRequestorList(List<Requestor> list) {
        ArrayAdapter<Requestor> adapter = new ArrayAdapter<Requestor>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSolicitante.setAdapter(adapter);
        spnSolicitante.setOnItemSelectedListener(new OnItemSelectedSolicitanteListener());
    }

    /**
     * onNothingSelected leaves the order's current defect as it is; the requestor and
     * estimated-time listeners below work the same way.
     */
    public class OnItemSelectedDefeitoListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ordemServico.setDefect((Defect) parent.getItemAtPosition(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class OnItemSelectedSolicitanteListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ordemServico.setRequestor((Requestor) parent.getItemAtPosition(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private void configurarAgendamento() {
        spnTempoPrevisto = (Spinner) findViewById(R.id.spnTempoPrevisto);
        chkAgendamento = (CheckBox) findViewById(R.id.chkAgendamento);

        // The chosen number is passed unchanged to setEstimado.
        Integer[] items = new Integer[]{1, 2, 3, 5, 8, 12, 24, 48};
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        spnTempoPrevisto.setAdapter(adapter);
        spnTempoPrevisto.setOnItemSelectedListener(new OnItemSelectedTempoPrevistoListener());

        // The same pattern formats both the first date and every picked date, so dataAgendada is
        // always sent as dd/MM/yyyy.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        configurarDataAgendamento();
        configurarHoraAgendamento();
        configurarHabilitarAgendamento();
    }

    private void configurarHabilitarAgendamento() {
        tvData = (TextView) findViewById(R.id.tvData);
        tvHora = (TextView) findViewById(R.id.tvHora);

        // The scheduling labels and inputs start disabled, and the checkbox listener turns all
        // four on or off together.
        tvData.setEnabled(false);
        tvHora.setEnabled(false);
        etHoraAgendamento.setEnabled(false);
        etDataAgendamento.setEnabled(false);

        // This local lookup finds the same view as the chkAgendamento field.
        CheckBox chkAgendamento = (CheckBox) findViewById(R.id.chkAgendamento);
        chkAgendamento.setOnCheckedChangeListener((btn, b) -> {
            tvData.setEnabled(b);
            etHoraAgendamento.setEnabled(b);
            tvHora.setEnabled(b);
            etDataAgendamento.setEnabled(b);
        });
    }

    private void configurarHoraAgendamento() {
        // The dialog opens at 12:00 in 24-hour mode and offers only the 96 quarter-hour times from
        // generateTimepoints(15).
        timePickerDialog = TimePickerDialog.newInstance(this, 12, 0, true);
        timePickerDialog.setSelectableTimes(generateTimepoints(15));

        this.etHoraAgendamento = (EditText) findViewById(R.id.etHoraAgendamento);
        // This default text matches the dialog's starting time, so a schedule saved without
        // opening the picker sends 12:00.
        this.etHoraAgendamento.setText("12:00");
        this.etHoraAgendamento.setOnClickListener(view -> timePickerDialog.show(getSupportFragmentManager(), "TimePickerDialog"));
    }

    private void configurarDataAgendamento() {
        Calendar newCalendar = Calendar.getInstance();
        // DatePickerDialog reports months from zero, as Calendar does, so month goes into
        // Calendar.set unchanged.
        datePickerDialog = new DatePickerDialog(this, (datePicker, year, month, day) -> {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, month, day);
            etDataAgendamento.setText(dateFormatter.format(newDate.getTime()));
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // The lambda above reads etDataAgendamento only when a date is picked, so assigning the
        // button here, after the dialog is built, still works.
        etDataAgendamento = (Button) findViewById(R.id.etDataAgendamento);
        etDataAgendamento.setText(dateFormatter.format(newCalendar.getTime()));
        etDataAgendamento.setOnClickListener(view -> datePickerDialog.show());
    }

    public class OnItemSelectedTempoPrevistoListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ordemServico.setEstimado((Integer) parent.getItemAtPosition(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Records this screen class in the application object each time it comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((SigmaVtrMobile) getApplicationContext()).setSegueActivity(AbrirOSView.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 6 must match the id that onOptionsItemSelected checks to start the insert.
        menu.add(Menu.NONE, 6, Menu.NONE, R.string.btnIniciar).setIcon(R.drawable.ic_action_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemMenu) {
        // This check runs before the item id is tested, so with a missing order or client every
        // menu item leads to login.
        if (Utils.isAnyObjectNull(ordemServico, cliente)) {
            segueLogin();
            return true;
        }

        if (itemMenu.getItemId() == 6) {
            if (Utils.conexaoInternet(this)) {
                // The progress shown here is dismissed in handleInsertServiceOrderResponse.
                Progress.progressShow(this);
                ordemServico.setDescricao(etObservacoes.getText().toString());
                ordemServico.setAgendou(chkAgendamento.isChecked());
                // The schedule strings are copied only when the box is ticked; otherwise the order
                // keeps whatever hour and date it already held.
                if (chkAgendamento.isChecked()) {
                    ordemServico.setHoraAgendada(etHoraAgendamento.getText().toString());
                    ordemServico.setDataAgendada(etDataAgendamento.getText().toString());
                }
                insertServiceOrder();
            } else {
                ToastCompat.makeText(this, getString(R.string.errConexao), Toast.LENGTH_LONG).show();
            }
        } else
            return super.onOptionsItemSelected(itemMenu);

        return true;
    }

    private void insertServiceOrder() {
        // The insert parameters are built from the order together with the client's user id.
        new ServiceOrderDao().insert(this, ordemServico.getParametersForInsertion(cliente.getIdUsuario()), new Response() {
            @Override
            public void success(Object object) {
                handleInsertServiceOrderResponse((String) object);
            }

            @Override
            public void error(VolleyError error) {
                Utils.treatErrorResponse(error, AbrirOSView.this);
            }
        });
    }

    private void handleInsertServiceOrderResponse(String response) {
        Progress.progressDismiss();
        // A valid reply gets a dialog that cannot be dismissed by cancelling, and its OK finishes
        // the screen. Any other reply reloads both lists, which also sets new adapters and
        // listeners on those spinners.
        if (Validator.validateReturnMsg(this, response)) {
            this.builder = Utils.verificarVersaoBuilderDialog(this, this.builder);
            this.builder.setCancelable(false);
            this.builder.setPositiveButton(android.R.string.ok, ((dialog, which) -> this.closeView()));
            Utils.showDialog(this, builder, getString(R.string.tltAtencao), getString(R.string.msgOperacaoRealizada));
        } else {
            loadCombos();
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Hour and minute are padded to two digits, so 9 and 5 give "09:05". Seconds are ignored.
        String hora = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
        etHoraAgendamento.setText(hora);
    }
}
