/*
 * Lists non-conformity records read from the Realm database and lets the user change a record's
 * state through a long-press context menu. The list can be narrowed to records whose client name
 * equals a branch name passed in the launching intent. Choosing the menu entry stores the record's
 * ID in mSelectedConfID and starts a chain of dialogs in showDialogToClose. Each final button
 * calls DatabaseHelperNonConformity.closeNonConformity with that ID and a target state, clears the
 * synced flag and rebuilds the list with views(). The ID is also written to the saved instance
 * state so it comes back after the activity is recreated.
 */
package io.veltetia.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import io.veltetia.Adapter.NonConformityListAdapter;
import io.veltetia.Data.DatabaseHelperNonConformity;
import io.veltetia.Data.PrefencesHelper;
import io.veltetia.Model.NonConfirmity;
import io.veltetia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NonConformityListActivity extends ConformityActivity {
    /**
     * Intent extra key for the branch name; when the extra is absent, mBranchName stays null and
     * views() shows every loaded record.
     */
    public final static String EXTRA_BRANCH_NAME = "EXTRA_BRANCH_NAME";

    /**
     * Item ID of the only context-menu entry; onContextItemSelected compares against it.
     */
    private final static int MENU_ITEM_CLOSE_NON_CONF = 0;
    private final static String SAVE_ID_KEY = "CURR_ID";

    private ListView mListView;
    /**
     * ID of the record whose state is being changed, -1 until a menu entry is chosen. Every dialog
     * callback reads this field rather than a captured value, so it must be set before
     * showDialogToClose runs.
     */
    private long mSelectedConfID = -1;
    private String mBranchName = null;
    /**
     * Activity reference for use inside the anonymous listener classes, where this would refer to
     * the listener itself.
     */
    private final Context mContext = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_conformity_list);
        // Read before views() so the first list build already applies the branch filter.
        mBranchName = getIntent().getStringExtra(EXTRA_BRANCH_NAME);
        views();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(SAVE_ID_KEY, mSelectedConfID);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getLong returns 0 if the key is missing, but onSaveInstanceState writes it on every
        // save, including the initial -1.
        mSelectedConfID = savedInstanceState.getLong(SAVE_ID_KEY);
    }

    /**
     * Re-reads the records and installs a new adapter. It runs once at start and again after every
     * state change, so the list is rebuilt from the updated database. When mBranchName is set,
     * only records whose client name equals it exactly, case-sensitively, are kept.
     */
    private void views() {
        mListView = findViewById(R.id.listview_non_conformities);
        List<NonConfirmity> nonConfirmities = DatabaseHelperNonConformity.getNonConformities(getRealm(), true, false);
        // The empty-state message is driven by the unfiltered query result, not by the
        // branch-filtered list.
        if (nonConfirmities.size() == 0) {
            findViewById(R.id.textView_non_conf_nothing_to_show).setVisibility(View.VISIBLE);
            mListView.setAdapter(new NonConformityListAdapter(this, nonConfirmities));
        }
        if (mBranchName != null) {
            List<NonConfirmity> filtered = new ArrayList<>();
            for (NonConfirmity cf : nonConfirmities) {
                if (cf.getClientName().equals(mBranchName)) {
                    filtered.add(cf);
                }
            }
            mListView.setAdapter(new NonConformityListAdapter(this, filtered));
        } else {
            mListView.setAdapter(new NonConformityListAdapter(this, nonConfirmities));
        }




        // A short tap only shows a hint; the state change is reached through the long-press
        // context menu registered below.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(mContext, R.string.text_plase_press_long_for_close, Toast.LENGTH_SHORT).show();
            }
        });

        // Long-pressing a row opens the menu built in onCreateContextMenu, with
        // AdapterContextMenuInfo identifying the pressed row.
        registerForContextMenu(mListView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds the single state-change entry only when the menu belongs to the non-conformity
        // list.
        if (v.getId() == R.id.listview_non_conformities) {
            menu.add(0, MENU_ITEM_CLOSE_NON_CONF, 0, R.string.text_report_non_conformity_state);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because the menu is registered only on the ListView, which supplies
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        if (item.getItemId() == MENU_ITEM_CLOSE_NON_CONF) {
            // info.position indexes the adapter currently installed, so with a branch filter it
            // refers to the filtered list, not the full query result.
            NonConfirmity conf = (NonConfirmity) mListView.getAdapter().getItem(info.position);
            mSelectedConfID = conf.getID();
            // The record's current state decides which buttons the first dialog offers; this path
            // supplies no image.
            showDialogToClose(null, conf.getState());
        }
        // Returns true for every item, consuming the selection.
        return true;
    }


    @Override
    protected void onImageCaptured(String imageBase64) {

    }

    /**
     * Drives the state-change dialogs for mSelectedConfID. For a record in STATE_FOLLOW_UP, only
     * the Closed button and Cancel appear, and Closed stores STATE_CLOSED. Otherwise OK opens the
     * tracking question: Yes asks for an explanation and a target date and stores STATE_FOLLOW_UP,
     * while No stores STATE_CLOSED. Not OK asks for an explanation and stores STATE_NOT_OK. image
     * is passed unchanged to each closeNonConformity call.
     */
    private void showDialogToClose(final String image, final int status) {
        showChooseStateDialog(status == NonConfirmity.STATE_FOLLOW_UP,
                new DialogInterface.OnClickListener() { // ok
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showActivityTrackingDialog(new DialogInterface.OnClickListener() { // yes
                                                       @Override
                                                       public void onClick(DialogInterface dialogInterface, int i) {
                                                           // The EditText is created here so the OK listener
                                                           // can read its text after the explanation dialog's
                                                           // button is pressed.
                                                           final EditText editText = new EditText(mContext);
                                                           showExplanationDialog(editText, new DialogInterface.OnClickListener() {
                                                               @Override // after explanation
                                                               public void onClick(DialogInterface dialogInterface, int i) {
                                                                   final String explanation = editText.getText().toString();
                                                                   // An explanation shorter than three characters only
                                                                   // shows an error toast. The dialog has already
                                                                   // closed on OK, so the user must start again from
                                                                   // the context menu.
                                                                   if (explanation.length() < 3) {
                                                                       Toast.makeText(mContext, R.string.error_incorrect_comment, Toast.LENGTH_SHORT).show();
                                                                   } else {

                                                                       showDatePickerDialog(new DatePickerDialog.OnDateSetListener() {
                                                                           @Override
                                                                           public void onDateSet(DatePicker view, int year,
                                                                                                 int monthOfYear, int dayOfMonth) {
                                                                               // DatePicker months are zero-based, so one is added
                                                                               // before formatting.
                                                                               monthOfYear += 1;
                                                                               // Builds a year-month-day string with a zero-padded
                                                                               // month and day; for example, monthOfYear 2 and
                                                                               // dayOfMonth 5 become -03-05 after the year.
                                                                               StringBuilder sb = new StringBuilder();
                                                                               sb.append(year + "-");

                                                                               if (monthOfYear < 10) {
                                                                                   sb.append("0" + monthOfYear + "-");
                                                                               } else {
                                                                                   sb.append(monthOfYear + "-");
                                                                               }

                                                                               if (dayOfMonth < 10) {
                                                                                   sb.append("0" + dayOfMonth);
                                                                               } else {
                                                                                   sb.append(dayOfMonth);
                                                                               }
                                                                               // Stores the explanation and the formatted date
                                                                               // together with STATE_FOLLOW_UP.
                                                                               DatabaseHelperNonConformity.closeNonConformity(getRealm(), mSelectedConfID, image, explanation, sb.toString(), NonConfirmity.STATE_FOLLOW_UP);
                                                                               // Clears the synced flag in preferences after each
                                                                               // database change; views() then rebuilds the list
                                                                               // from the updated data.
                                                                               new PrefencesHelper(mContext).setIsSynced(false);
                                                                               views();
                                                                               Toast.makeText(mContext, R.string.text_succesed, Toast.LENGTH_SHORT).show();
                                                                           }
                                                                       });
                                                                   }

                                                               }
                                                           });
                                                       }
                                                   }, new DialogInterface.OnClickListener() {
                                                       @Override
                                                       public void onClick(DialogInterface dialog, int which) {
                                                           // The No answer closes the record with neither an
                                                           // explanation nor a date.
                                                           DatabaseHelperNonConformity.closeNonConformity(getRealm(), mSelectedConfID, image, null, null, NonConfirmity.STATE_CLOSED);
                                                           new PrefencesHelper(mContext).setIsSynced(false);
                                                           views();
                                                           Toast.makeText(mContext, R.string.text_succesed, Toast.LENGTH_SHORT).show();
                                                       }
                                                   }
                        );

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // In this case the negative button was labelled Closed, because
                        // showChooseStateDialog received activityTracking true for this state.
                        if (status == NonConfirmity.STATE_FOLLOW_UP) {
                            DatabaseHelperNonConformity.closeNonConformity(getRealm(), mSelectedConfID, image, null, null, NonConfirmity.STATE_CLOSED);
                            new PrefencesHelper(mContext).setIsSynced(false);
                            views();
                            Toast.makeText(mContext, R.string.text_succesed, Toast.LENGTH_SHORT).show();
                        } else {
                            // For any other state the negative button is Not OK. It requires an
                            // explanation of at least three characters and stores no date.
                            final EditText editText = new EditText(mContext);
                            showExplanationDialog(editText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String explanation = editText.getText().toString();
                                    if (explanation.length() < 3) {
                                        Toast.makeText(mContext, R.string.error_incorrect_comment, Toast.LENGTH_SHORT).show();
                                    } else {
                                        DatabaseHelperNonConformity.closeNonConformity(getRealm(), mSelectedConfID, image, explanation, null, NonConfirmity.STATE_NOT_OK);
                                        new PrefencesHelper(mContext).setIsSynced(false);
                                        views();
                                        Toast.makeText(mContext, R.string.text_succesed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Builds the first choice dialog. With activityTracking true the positive button is left out
     * and the negative one reads Closed; otherwise the dialog offers OK and Not OK. Cancel
     * dismisses the dialog and shows a toast without touching the database.
     */
    private void showChooseStateDialog(boolean activityTracking, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener notOkBtnListner) {
        AlertDialog.Builder adbuilder = new AlertDialog.Builder(this);
        adbuilder.setTitle(R.string.text_report_non_conformity_state);
        adbuilder.setMessage(R.string.please_choose);
        if (!activityTracking) {
            adbuilder.setPositiveButton(R.string.text_ok, okBtnListener);
        }
        adbuilder.setNegativeButton(activityTracking ? R.string.text_closed :
                R.string.text_not_ok, notOkBtnListner);
        adbuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.cancel, Toast.LENGTH_SHORT).show();
            }
        });
        adbuilder.show();
    }

    /**
     * Asks whether follow-up tracking is required, offering Yes, No and Cancel; the caller's
     * listeners decide what each answer stores.
     */
    private void showActivityTrackingDialog(DialogInterface.OnClickListener yesBtnListener, DialogInterface.OnClickListener noBtnListener) {
        AlertDialog.Builder adbuilder = new AlertDialog.Builder(this);
        adbuilder.setTitle(R.string.text_is_activity_tracking_required);
        adbuilder.setMessage(R.string.please_choose);
        adbuilder.setPositiveButton(R.string.yes, yesBtnListener);
        adbuilder.setNegativeButton(R.string.no, noBtnListener);
        adbuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.cancel, Toast.LENGTH_SHORT).show();
            }
        });
        adbuilder.show();
    }

    /**
     * Shows the given EditText, at least five lines tall with a hint, in a dialog. The caller owns
     * the EditText and reads it in okButtonListener, so the text is checked only after the dialog
     * is confirmed.
     */
    private void showExplanationDialog(EditText et, DialogInterface.OnClickListener okButtonListener) {
        et.setMinLines(5);
        et.setHint(R.string.hint_desctription);

        AlertDialog.Builder adbuilder = new AlertDialog.Builder(this);
        adbuilder.setTitle(R.string.text_explanation);
        adbuilder.setView(et);
        adbuilder.setPositiveButton(R.string.ok, okButtonListener);
        adbuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.cancel, Toast.LENGTH_SHORT).show();
            }
        });
        adbuilder.show();
    }

    /**
     * Opens a date picker preset to today's year, month and day.
     */
    private void showDatePickerDialog(DatePickerDialog.OnDateSetListener listener) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(mContext, listener, year, month, day);
        // The dialog itself is passed as the click listener. DatePickerDialog handles its positive
        // button by reporting the chosen date to listener, so onDateSet runs only on OK.
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, mContext.getString(R.string.ok), dialog);
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), dialog);
        // The minimum is the current moment, so past days cannot be chosen.
        dialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        dialog.show();
    }


}
