/*
 * Shows and completes the customer service report for one work order. It loads the work order
 * whose id comes in the launching Intent, builds a summary of the scanned monitors grouped by
 * type, and shows that summary in a dialog. It lets the user add signatures, a follow-up date and
 * times, applied insecticides and free-text notes. All input goes into one CustomerServiceReport
 * held in mServiceReport, which onCreate creates before initViews runs, because the views read its
 * client name, date and visit type. Saving goes through attemptQuit, which copies the text fields
 * into the report and rejects a blank signer name or a missing signature, and then through
 * setResultAndQuit, which stores the report against the work order and returns to MainActivity;
 * the skip path saves through setResultAndQuit without attemptQuit.
 */
package io.veltetia.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import io.veltetia.Canvas.DrawLineCanvas;
import io.veltetia.Data.DatabaseHelperInsecticide;
import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.ActiveIngredent;
import io.veltetia.Model.AppliedInsecticide;
import io.veltetia.Model.CustomerServiceReport;
import io.veltetia.Model.Insecticide;
import io.veltetia.Model.WorkOrder;
import io.veltetia.Model.WorkOrderMonitor;
import io.veltetia.R;
import io.veltetia.Util.BitmapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the signature, skip, add-insecticide and save buttons
 * registered in initViews; the follow-up date and time fields get their own anonymous listeners
 * instead.
 */
public class ServiceReportActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key under which the caller passes the work order id as a long; onCreate reads
     * it with -1 as the default that means the extra is absent.
     */
    public static final String EXTRA_WORK_ORDER_ID = "Service_Report_Work_Order_ID";
    private static final String TAG = ServiceReportActivity.class.getSimpleName();
    /**
     * Request code for the skip-comment screen started from onClick; onActivityResult only acts on
     * results that carry this code.
     */
    private static final int SKIP_ACTIVITY_COMMENT_REQUEST_CODE = 1;

    /**
     * Kept as fields so setSignature can replace the button images with the drawn signature after
     * its dialog closes.
     */
    private ImageButton buttonTechSignature;
    private ImageButton buttonClientSignature;

    /**
     * Loaded once in onCreate; its positions double as the trade-name spinner positions in
     * showAppliedInsectDialog, so the list order must stay stable while that dialog is open.
     */
    private List<Insecticide> insenticides;
    private ArrayAdapter<String> arrayAdapter;

    /**
     * Backing list of arrayAdapter; addInsecticideApplied appends a label here and then notifies
     * the adapter, and the list is not rebuilt from mServiceReport.
     */
    private final ArrayList<String> appliedInsenticidesString = new ArrayList<>();

    /**
     * Collects everything the user enters on this screen; it is written to storage only by
     * setResultAndQuit.
     */
    private CustomerServiceReport mServiceReport;

    private WorkOrder mWorkOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_report);

        insenticides = DatabaseHelperInsecticide.getInsecticides(getRealm());

        // A missing extra yields -1, which is treated as an error and ends the activity before any
        // listener or text is set up.
        long workOrderID = getIntent().getLongExtra(EXTRA_WORK_ORDER_ID , -1);

        if(workOrderID == -1){

            Log.e(TAG , "Error with getting workorder ID from Test Activity");

            finish();

            return;
        }

        mWorkOrder = DatabaseHelperWorkOrder.getWorkOrder(getRealm() , workOrderID);

        // A null result means no stored work order matches the id, so the activity closes instead
        // of building a report without client data.
        if(mWorkOrder == null){

            Log.e(TAG , "Errpr while getting work order from DB");

            finish();

            return;
        }

        // The report date is today in day/month/year form using the default locale, e.g. the 5th
        // day of the 3rd month prints as "05/03/" followed by the four-digit year.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        // Only client name, date and visit type are known at creation; signatures, follow-up
        // values, insecticides and notes are filled in later by UI callbacks.
        mServiceReport = CustomerServiceReport.create(mWorkOrder.getClientName() , currentDate , mWorkOrder.getVisitTypeName());

        // Order matters: initViews reads mServiceReport, so it must follow create, and showReport
        // then opens the summary dialog over the finished form.
        initViews();
        showReport(mWorkOrder.getMonitors());
    }

    /**
     * Builds the text of the summary dialog. Only scanned monitors count, split into five lists by
     * type code; each list yields one section made of a heading, the number checked, and
     * comma-separated monitor numbers for activity, lost, broken and unreachable. The four number
     * builders are shared by all sections and emptied after each one.
     */
    private void showReport(List<WorkOrderMonitor> monitors) {

        List<WorkOrderMonitor> RMMonitors = new ArrayList<>();
        List<WorkOrderMonitor> LTMonitors = new ArrayList<>();
        List<WorkOrderMonitor> LFTMonitors = new ArrayList<>();
        List<WorkOrderMonitor> MT_Monitors = new ArrayList<>();
        List<WorkOrderMonitor> CI_Monitors = new ArrayList<>();

        // group scanned monitors by their monitor type code
        for (WorkOrderMonitor m : monitors) {
            // Unscanned monitors are left out of every count and list, so the "checked" number of
            // a section is the number of scanned monitors of that type.
            if (!m.isScanned())
                continue;
            switch (m.getMonitorType()) {
                case WorkOrderMonitor.MONITOR_TYPE_RM:
                    RMMonitors.add(m);
                    break;
                case WorkOrderMonitor.MONITOR_TYPE_LT:
                    LTMonitors.add(m);
                    break;
                case WorkOrderMonitor.MONITOR_TYPE_LFT:
                    LFTMonitors.add(m);
                    break;
                case WorkOrderMonitor.MONITOR_TYPE_MT:
                    MT_Monitors.add(m);
                    break;
                case WorkOrderMonitor.MONITOR_TYPE_CI:
                    CI_Monitors.add(m);
                    break;
                // An unknown type code is only logged; that monitor appears in no section.
                default:
                    Log.e(TAG , "Error with monitor type");
            }
        }

        StringBuilder reportBuilder = new StringBuilder();
        StringBuilder activityBuilder = new StringBuilder();
        StringBuilder lostMonitorsBuilder = new StringBuilder();
        StringBuilder brokenMonitorsBuilder = new StringBuilder();
        StringBuilder unreachableMonitorsBuilder = new StringBuilder();

        // Activity is tested separately from status, while the three status tests are exclusive
        // through else-if, so one monitor can appear in the activity list and in at most one of
        // lost, broken or unreachable.
        for (WorkOrderMonitor m : RMMonitors) {
            if (m.isThereActivity())
                activityBuilder.append(m.getMonitorNO() + ", ");
            if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_LOST)
                lostMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_BROKEN)
                brokenMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_UNREACHABLE)
                unreachableMonitorsBuilder.append(m.getMonitorNO() + ", ");
        }
        // Every number is appended with ", ", so this removes the last comma and keeps a trailing
        // space: "3, 7, " has length 6, index 4 is the comma, leaving "3, 7 ". The length test
        // skips builders that stayed empty.
        if (activityBuilder.length() > 2)
            activityBuilder.deleteCharAt(activityBuilder.length() - 2);
        if (lostMonitorsBuilder.length() > 2)
            lostMonitorsBuilder.deleteCharAt(lostMonitorsBuilder.length() - 2);
        if (brokenMonitorsBuilder.length() > 2)
            brokenMonitorsBuilder.deleteCharAt(brokenMonitorsBuilder.length() - 2);
        if (unreachableMonitorsBuilder.length() > 2)
            unreachableMonitorsBuilder.deleteCharAt(unreachableMonitorsBuilder.length() - 2);
        // Each resource is filled through getString format arguments: the count as an int and the
        // lists as strings, which are empty when nothing matched.
        reportBuilder.append(getString(R.string.text_after_rm_controls));
        reportBuilder.append(getString(R.string.text_monitors_were_checked, RMMonitors.size()));
        reportBuilder.append(getString(R.string.text_activity_on_monitors, activityBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_lost, lostMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_broken, brokenMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_unreachable, unreachableMonitorsBuilder.toString()));
        // Emptying the builders here keeps this section's numbers out of the next section; without
        // these resets the lists of different monitor types would run together.
        activityBuilder.setLength(0);
        lostMonitorsBuilder.setLength(0);
        brokenMonitorsBuilder.setLength(0);
        unreachableMonitorsBuilder.setLength(0);

        for (WorkOrderMonitor m : LTMonitors) {
            if (m.isThereActivity())
                activityBuilder.append(m.getMonitorNO() + ", ");
            if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_LOST)
                lostMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_BROKEN)
                brokenMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_UNREACHABLE)
                unreachableMonitorsBuilder.append(m.getMonitorNO() + ", ");
        }
        if (activityBuilder.length() > 2)
            activityBuilder.deleteCharAt(activityBuilder.length() - 2);
        if (lostMonitorsBuilder.length() > 2)
            lostMonitorsBuilder.deleteCharAt(lostMonitorsBuilder.length() - 2);
        if (brokenMonitorsBuilder.length() > 2)
            brokenMonitorsBuilder.deleteCharAt(brokenMonitorsBuilder.length() - 2);
        if (unreachableMonitorsBuilder.length() > 2)
            unreachableMonitorsBuilder.deleteCharAt(unreachableMonitorsBuilder.length() - 2);
        reportBuilder.append(getString(R.string.text_after_lt_controls));
        reportBuilder.append(getString(R.string.text_monitors_were_checked, LTMonitors.size()));
        reportBuilder.append(getString(R.string.text_activity_on_monitors, activityBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_lost, lostMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_broken, brokenMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_unreachable, unreachableMonitorsBuilder.toString()));
        activityBuilder.setLength(0);
        lostMonitorsBuilder.setLength(0);
        brokenMonitorsBuilder.setLength(0);
        unreachableMonitorsBuilder.setLength(0);

        // Unlike the other sections, this pass collects monitors for which isThereActivity is
        // false, which pairs with the separate no-activity resource used for this section below.
        for (WorkOrderMonitor m : LFTMonitors) {
            if (!m.isThereActivity())
                activityBuilder.append(m.getMonitorNO() + ", ");
            if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_LOST)
                lostMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_BROKEN)
                brokenMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_UNREACHABLE)
                unreachableMonitorsBuilder.append(m.getMonitorNO() + ", ");
        }
        if (activityBuilder.length() > 2)
            activityBuilder.deleteCharAt(activityBuilder.length() - 2);
        if (lostMonitorsBuilder.length() > 2)
            lostMonitorsBuilder.deleteCharAt(lostMonitorsBuilder.length() - 2);
        if (brokenMonitorsBuilder.length() > 2)
            brokenMonitorsBuilder.deleteCharAt(brokenMonitorsBuilder.length() - 2);
        if (unreachableMonitorsBuilder.length() > 2)
            unreachableMonitorsBuilder.deleteCharAt(unreachableMonitorsBuilder.length() - 2);
        reportBuilder.append(getString(R.string.text_after_lft_controls));
        reportBuilder.append(getString(R.string.text_monitors_were_checked, LFTMonitors.size()));
        // Only this line uses the no-activity resource; the lost, broken and unreachable lines
        // reuse the same resources as every other section.
        reportBuilder.append(getString(R.string.text_no_activity_on_lft_monitors, activityBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_lost, lostMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_broken, brokenMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_unreachable, unreachableMonitorsBuilder.toString()));
        activityBuilder.setLength(0);
        lostMonitorsBuilder.setLength(0);
        brokenMonitorsBuilder.setLength(0);
        unreachableMonitorsBuilder.setLength(0);

        for (WorkOrderMonitor m : MT_Monitors) {
            if (m.isThereActivity())
                activityBuilder.append(m.getMonitorNO() + ", ");
            if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_LOST)
                lostMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_BROKEN)
                brokenMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_UNREACHABLE)
                unreachableMonitorsBuilder.append(m.getMonitorNO() + ", ");
        }
        if (activityBuilder.length() > 2)
            activityBuilder.deleteCharAt(activityBuilder.length() - 2);
        if (lostMonitorsBuilder.length() > 2)
            lostMonitorsBuilder.deleteCharAt(lostMonitorsBuilder.length() - 2);
        if (brokenMonitorsBuilder.length() > 2)
            brokenMonitorsBuilder.deleteCharAt(brokenMonitorsBuilder.length() - 2);
        if (unreachableMonitorsBuilder.length() > 2)
            unreachableMonitorsBuilder.deleteCharAt(unreachableMonitorsBuilder.length() - 2);
        reportBuilder.append(getString(R.string.text_after_mt_controls));
        reportBuilder.append(getString(R.string.text_monitors_were_checked, MT_Monitors.size()));
        reportBuilder.append(getString(R.string.text_activity_on_monitors, activityBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_lost, lostMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_broken, brokenMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_unreachable, unreachableMonitorsBuilder.toString()));
        activityBuilder.setLength(0);
        lostMonitorsBuilder.setLength(0);
        brokenMonitorsBuilder.setLength(0);
        unreachableMonitorsBuilder.setLength(0);

        for (WorkOrderMonitor m : CI_Monitors) {
            if (m.isThereActivity())
                activityBuilder.append(m.getMonitorNO() + ", ");
            if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_LOST)
                lostMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_BROKEN)
                brokenMonitorsBuilder.append(m.getMonitorNO() + ", ");
            else if (m.getMonitorStatus() == WorkOrderMonitor.CANT_SCN_MNTR_QR_OPT_UNREACHABLE)
                unreachableMonitorsBuilder.append(m.getMonitorNO() + ", ");
        }
        if (activityBuilder.length() > 2)
            activityBuilder.deleteCharAt(activityBuilder.length() - 2);
        if (lostMonitorsBuilder.length() > 2)
            lostMonitorsBuilder.deleteCharAt(lostMonitorsBuilder.length() - 2);
        if (brokenMonitorsBuilder.length() > 2)
            brokenMonitorsBuilder.deleteCharAt(brokenMonitorsBuilder.length() - 2);
        if (unreachableMonitorsBuilder.length() > 2)
            unreachableMonitorsBuilder.deleteCharAt(unreachableMonitorsBuilder.length() - 2);
        reportBuilder.append(getString(R.string.text_after_ci_controls));
        reportBuilder.append(getString(R.string.text_monitors_were_checked, CI_Monitors.size()));
        reportBuilder.append(getString(R.string.text_activity_on_monitors, activityBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_lost, lostMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_broken, brokenMonitorsBuilder.toString()));
        reportBuilder.append(getString(R.string.text_monitors_are_unreachable, unreachableMonitorsBuilder.toString()));
        activityBuilder.setLength(0);
        lostMonitorsBuilder.setLength(0);
        brokenMonitorsBuilder.setLength(0);
        unreachableMonitorsBuilder.setLength(0);

        // The summary is informational: OK only dismisses the dialog and leaves the report
        // unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_service_details);
        builder.setMessage(reportBuilder.toString());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Wires the buttons to this activity's onClick, binds the applied-insecticide list to
     * arrayAdapter, fills the header text views from mServiceReport (null values shown as empty
     * text), and attaches picker dialogs to the follow-up date, start and end fields.
     */
    private void initViews(){
        //init buttons
        buttonTechSignature = findViewById(R.id.button_tecch_signature);
        buttonTechSignature.setOnClickListener(this);
        buttonClientSignature = findViewById(R.id.button_client_signature);
        buttonClientSignature.setOnClickListener(this);
        findViewById(R.id.button_skip_service_report).setOnClickListener(this);
        findViewById(R.id.button_add_applied_insecticide).setOnClickListener(this);
        findViewById(R.id.button_save_customer_report).setOnClickListener(this);
        //init list view
        ListView listViewAppliedInsects = findViewById(R.id.listView_applied_insecticides);
        arrayAdapter = new ArrayAdapter<>(this , android.R.layout.simple_list_item_1 , appliedInsenticidesString);
        listViewAppliedInsects.setAdapter(arrayAdapter);
        //init tv
        ((TextView)findViewById(R.id.textView_service_report_client_name)).setText(mServiceReport.getClientName() == null ? "" : mServiceReport.getClientName());
        ((TextView)findViewById(R.id.textView_service_report_date)).setText(mServiceReport.getDate() == null ? "" : mServiceReport.getDate());
        ((TextView)findViewById(R.id.textView_service_report_visit_type)).setText(mServiceReport.getVisitType() != null ? mServiceReport.getVisitType() : "");



        // A chosen date is written both to this text view and to the report, so the label and the
        // saved value stay the same.
        findViewById(R.id.textView_followUp_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1; month and day are then
                        // padded to two digits, so month index 2 and day 5 give "-03-05" after the
                        // year. The result is year-month-day, unlike the day/month/year report
                        // date.
                        month = month + 1;
                        StringBuilder builder = new StringBuilder();
                        builder.append(year + "-");
                        if (month < 10)
                            builder.append("0" + month + "-");
                        else
                            builder.append(month + "-");
                        if (dayOfMonth < 10)
                            builder.append("0" + dayOfMonth);
                        else
                            builder.append(dayOfMonth);
                        ((TextView) findViewById(R.id.textView_followUp_date)).setText(builder.toString());
                        mServiceReport.setFollowUpDate(builder.toString());
                    }
                });
            }
        });

        findViewById(R.id.textView_followUp_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The hour is unpadded and on the 0–23 scale while minutes are padded:
                        // hour 14 minute 5 gives "14:05", and hour 9 minute 5 gives "9:05", even
                        // though the picker is shown in 12-hour mode.
                        String time = String.format("%d:%02d", hourOfDay, minute);
                        ((TextView) findViewById(R.id.textView_followUp_start_date)).setText(time);
                        mServiceReport.setFollowUpStartTime(time);
                    }
                });
            }
        });

        // Uses the same time format as the start field; the value goes to setFollowUpFinTime.
        findViewById(R.id.textView_followUp_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time = String.format("%d:%02d", hourOfDay, minute);
                        ((TextView) findViewById(R.id.textView_followUp_end_date)).setText(time);
                        mServiceReport.setFollowUpFinTime(time);
                    }
                });
            }
        });
    }

    /**
     * Shows a dialog holding a DrawLineCanvas; pressing OK reads the canvas bitmap and passes it
     * to setSignature, with the flag choosing technician or client. The dialog has no cancel
     * button, and closing it any other way leaves any earlier signature as it was.
     */
    private void getSignatureFromDialog(final boolean techSignature){
        // Declared final so the OK handler can read this same canvas after the user has drawn on
        // it.
        final DrawLineCanvas canvas = new DrawLineCanvas(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(canvas);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bitmap bitmap = canvas.getBitmap();
                setSignature(bitmap , techSignature);
            }
        });
        builder.show();
    }

    /**
     * Stores the signature in the report as a string from BitmapUtil.bitmapToString, which is the
     * value attemptQuit checks for null. It also shows the bitmap on the matching button and hides
     * that button's caption. Drawing again overwrites the earlier signature.
     */
    private void setSignature(Bitmap b , boolean isTechSignature){

        if(isTechSignature){

            mServiceReport.setTechnicianSignature(BitmapUtil.bitmapToString(b));

            buttonTechSignature.setImageBitmap(b);

            // INVISIBLE rather than GONE keeps the caption's space in the layout, so the button
            // does not shift.
            findViewById(R.id.textView_tech_signature).setVisibility(View.INVISIBLE);
        }
        else{

            mServiceReport.setClientSignature(BitmapUtil.bitmapToString(b));

            buttonClientSignature.setImageBitmap(b);

            findViewById(R.id.textView_client_signature).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds and shows the applied-insecticide dialog. It returns false without showing anything
     * when no insecticides are loaded, and onClick then shows an error toast. Otherwise it returns
     * true as soon as the dialog is shown, whether or not the user later confirms.
     */
    private boolean showAppliedInsectDialog(){

        View dialogView = getLayoutInflater().inflate(R.layout.applied_insecticide_view , null);

        final EditText etAmountApplied = dialogView.findViewById(R.id.editText_amount_applied);
        final TextView tvAmountUnit = dialogView.findViewById(R.id.textView_amount_unit);
        final Spinner spinnerActiveIngr = dialogView.findViewById(R.id.spinner_active_ingredents);
        final Spinner spinnerTradeName = dialogView.findViewById(R.id.spinner_tradeName);

        if(insenticides == null || insenticides.size() == 0) {
            return false;
        }

        final ArrayList<String> tradeNames = new ArrayList<>();
        final ArrayList<String> activeIngredentsNames = new ArrayList<>();

        // tradeNames is filled in the same order as insenticides, so a spinner position indexes
        // directly into that list.
        for(Insecticide ins : insenticides){

            tradeNames.add(ins.getName());
        }

        spinnerTradeName.setAdapter(new ArrayAdapter<>(this , android.R.layout.simple_list_item_1 , tradeNames));
        spinnerTradeName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first so ingredients of a previously chosen trade name do not stay in
                // the ingredient spinner.
                activeIngredentsNames.clear();

                Insecticide insecticide = insenticides.get(position);
                for(ActiveIngredent ingr : insecticide.getActiveIngredients()){
                    activeIngredentsNames.add(ingr.getName());
                }
                spinnerActiveIngr.setAdapter(new ArrayAdapter<>(getBaseContext() ,android.R.layout.simple_list_item_1 , activeIngredentsNames));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerActiveIngr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The ingredient position only has meaning within the selected insecticide's
                // ingredient list, so the lookup goes through the current trade-name selection.
                int selectedTradeIndex = spinnerTradeName.getSelectedItemPosition();
                ActiveIngredent activeIngredent = insenticides.get(selectedTradeIndex).getActiveIngredients().get(position);

                // The amount field and unit label appear only once an ingredient is selected, and
                // the unit text comes from that ingredient.
                etAmountApplied.setVisibility(View.VISIBLE);
                tvAmountUnit.setVisibility(View.VISIBLE);

                tvAmountUnit.setText(activeIngredent.getUnit());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String amountApplied = etAmountApplied.getText().toString();

                // Both selections are read when OK is pressed rather than cached from the spinner
                // listeners.
                Insecticide ins = insenticides.get(spinnerTradeName.getSelectedItemPosition());
                ActiveIngredent ing = ins.getActiveIngredients().get(spinnerActiveIngr.getSelectedItemPosition());

                // An empty amount only shows a toast; the dialog still closes and nothing is
                // added. The amount is kept as typed text and not parsed.
                if(!amountApplied.isEmpty())
                    addInsecticideApplied(ins.getId() , ing.getId() , ins.getName() , ing.getName() , amountApplied);
                else
                    Toast.makeText(getBaseContext() , R.string.error_missing_information , Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();

        return true;
    }

    /**
     * Records one applied insecticide in the report and adds a three-line label (trade name,
     * active ingredient, amount) to the on-screen list.
     */
    private void addInsecticideApplied(int tradeId , int ingredientId , String tradeName , String activeIngr , String appliedAmount){

        // The constructor takes the amount before the active ingredient name, the reverse of this
        // method's parameter order.
        AppliedInsecticide insecticide = new AppliedInsecticide(tradeId , ingredientId , tradeName , appliedAmount , activeIngr);

        mServiceReport.addAppliedInsecticide(insecticide);

        String arrayString =
                        getString(R.string.text_trade_name) + ":" + insecticide.getTradeName() + "\n" +
                        getString(R.string.text_active_ingredient) + ":" + insecticide.getActiveIngredient() + "\n" +
                        getString(R.string.text_amount_applied) + ":" + insecticide.getAmountApplied();
        appliedInsenticidesString.add(arrayString);

        // Needed because the adapter reads appliedInsenticidesString directly; without the
        // notification the new row would not show until the list is redrawn for some other reason.
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the return from the skip screen. With RESULT_OK the comment extra is stored and the
     * report is saved at once through setResultAndQuit, without attemptQuit, so this path asks for
     * no signer name or signatures. Any other result only shows a cancel toast and leaves the form
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SKIP_ACTIVITY_COMMENT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String comment = data.getStringExtra(CantScanBarcodeActivity.EXTRA_COMMENT);
                    mServiceReport.setSkipServiceReportComment(comment);
                    setResultAndQuit();
                } else {
                    Toast.makeText(ServiceReportActivity.this, R.string.text_canceled, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // When attemptQuit passes the report is saved; otherwise the activity finishes with
        // RESULT_CANCELED and nothing entered here is stored.
        if(attemptQuit())
            setResultAndQuit();
        else{
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Copies the three note fields and the signer name into the report, then validates. Empty
     * notes are replaced by the hint_no_new string instead of being left empty. It returns false
     * with a toast when the signer name is blank or either signature is missing, but the fields
     * are written into the report even then.
     */
    private boolean attemptQuit(){

        String treatmentAndObs = ((EditText)findViewById(R.id.editText_service_details)).getText().toString();
        if (treatmentAndObs.isEmpty())
            mServiceReport.setTreatment_and_observations(getString(R.string.hint_no_new));
        else
            mServiceReport.setTreatment_and_observations(treatmentAndObs);

        String housekeeping = ((EditText)findViewById(R.id.editText_risk_comment)).getText().toString();
        if(housekeeping.isEmpty())
            mServiceReport.setHousekeeping(getString(R.string.hint_no_new));
        else
            mServiceReport.setHousekeeping(housekeeping);

        String proofing = ((EditText)findViewById(R.id.editText_security_precautions)).getText().toString();
        if(proofing.isEmpty())
            mServiceReport.setProofing(getString(R.string.hint_no_new));
        else
            mServiceReport.setProofing(proofing);

        String signerName = ((EditText)findViewById(R.id.editText_service_report_signer_name)).getText().toString();
        mServiceReport.setSignerName(signerName);
        if(signerName.equals("")){
            Toast.makeText(this , R.string.error_name_is_blank , Toast.LENGTH_SHORT).show();
            return false;
        }
        // Each signature stays null until setSignature has run for that signer, so both signature
        // dialogs must be confirmed before saving succeeds.
        if(mServiceReport.getTechnicianSignature() == null || mServiceReport.getClientSignature() == null){
            Toast.makeText(this , R.string.error_signature_blank , Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Stores the report on the work order through DatabaseHelperWorkOrder, then returns to
     * MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
     * MainActivity in the task, and finish ends this screen in either case.
     */
    private void setResultAndQuit(){

        DatabaseHelperWorkOrder.setCustomerServiceReport(getRealm() , mWorkOrder , mServiceReport);

        Intent intent = new Intent(this , MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * Dispatches by view id among the five buttons registered in initViews; any other id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.button_tecch_signature:
                getSignatureFromDialog(true);
                break;

            case R.id.button_client_signature:
                getSignatureFromDialog(false);
                break;

            case R.id.button_skip_service_report:
                Intent intent = new Intent(this , CantScanBarcodeActivity.class);
                intent.putExtra("Activity" , 4);
                // The comment entered there comes back through onActivityResult under
                // SKIP_ACTIVITY_COMMENT_REQUEST_CODE.
                startActivityForResult(intent , SKIP_ACTIVITY_COMMENT_REQUEST_CODE);
                break;

            case R.id.button_add_applied_insecticide:
                if(!showAppliedInsectDialog())
                    Toast.makeText(this ,R.string.error_there_is_no_insecticide , Toast.LENGTH_SHORT).show();
                break;

            case R.id.button_save_customer_report:
                if(attemptQuit())
                    setResultAndQuit();
                break;
        }
    }

    /**
     * Opens a date picker at today's date; setting the minimum date to now keeps past dates from
     * being chosen. The buttons are relabelled from this app's strings, with the dialog as its own
     * click handler, so OK still delivers the date to the listener.
     */
    private void showDatePickerDialog(DatePickerDialog.OnDateSetListener listener) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog dialog = new DatePickerDialog(this, listener, year, month, day);
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), dialog);
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), dialog);
        dialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        dialog.show();
    }

    /**
     * Opens a time picker at the current hour and minute with a 12-hour display. Its buttons are
     * relabelled the same way as the date picker's, so OK still reports the chosen time to the
     * listener.
     */
    private void showTimePickerDialog(TimePickerDialog.OnTimeSetListener listener) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        final TimePickerDialog dialog = new TimePickerDialog(this, listener, hour, minute, false);
        dialog.setButton(TimePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), dialog);
        dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), dialog);
        dialog.show();
    }
}
