/*
 * Runs the payment part of the customer sign-off screen. setUp must run first, because it finds
 * the views, fills the method spinner and wires the payment button. resetView stores the state and
 * calls setView, which locks the inputs according to the signatures, builds a job-wide
 * JobPaymentBean and a single SessionPaymentBean, lists one of them and shows a balance. Tapping
 * the payment button opens a decimal picker seeded with the button's amount. onActivityResult
 * writes any non-negative result into the session info, and setState copies the button text and
 * spinner choice back into the state.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.adapters.PaymentListAdapter;
import uk.co.cytarix.android.financial.SessionPaymentBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.utilclasses.ConversionUtils;
import uk.co.cytarix.android.utils.PaymentMethod;
import uk.co.cytarix.utils.GUIUtils.DecimalPickerActivity;

public class JobPaymentController extends ViewController {
	private static final String TAG=JobPaymentController.class.getSimpleName();

    /**
     * Precision sent to the decimal picker for the collected amount.
     */
    private static final int DECIMAL_PLACES_FOR_PAYMENTS = 2;
    private ListView listView;
    private PaymentListAdapter paymentsListAdapter;
    protected Button paymentCollected;
    protected Button balance;
    protected Spinner paymentMethod;
    ArrayAdapter<PaymentMethod> payMethods;
    private CustomerSignOff context;
    private CustomerSignOff.CustSignOffStateData myState;
    JobPaymentBean jobPaymentSummaryBean;
    SessionPaymentBean paymentBean;
    private TableRow balanceRow;
    private TableRow paymentRow;
    private TableRow methodRow;

    public JobPaymentController(CustomerSignOff context, int layout){
        super(context, layout);
        this.context=context;
    }

    @Override
    public void setUp(SessionStateActivity.StateData state) {
        myState = (CustomerSignOff.CustSignOffStateData) state;
        listView = (ListView) context.findViewById(R.id.details);
        paymentsListAdapter = new PaymentListAdapter(context, R.layout.paymentlistitem);
        listView.setAdapter(paymentsListAdapter);
        // Taps on list rows are accepted but do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        paymentRow= (TableRow) context.findViewById(R.id.collectpaymentrow);
        balanceRow= (TableRow) context.findViewById(R.id.balancerow);
        methodRow= (TableRow) context.findViewById(R.id.methodrow);
	    paymentCollected = (Button)context.findViewById(R.id.payment);
        balance = (Button)context.findViewById(R.id.balance);
        paymentMethod = (Spinner)context.findViewById(R.id.paymentmethodspinner);

        // The spinner holds every PaymentMethod in declaration order, so a position equals an
        // ordinal; setView depends on this when it selects the stored method.
        payMethods = new ArrayAdapter<PaymentMethod>(context, android.R.layout.simple_spinner_item, PaymentMethod.values());
        payMethods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMethod.setAdapter(payMethods);
        paymentCollected.requestFocus();
        paymentCollected.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                // The picker starts from the amount shown on the button, with the currency symbol
                // removed.
                getPayment(getMoneyValue(paymentCollected));
            }
        });
    }


    /*
    *  Initialise the state data from the screen.
     */
    @Override
    public void setState(SessionStateActivity.StateData state) {
        Log.v(TAG, "Setting current state");
        CustomerSignOff.CustSignOffStateData data = (CustomerSignOff.CustSignOffStateData) state;
        // The amount is parsed from the button text rather than read from stored state; a blank
        // button gives 0.0, and text that is not a number makes the BigDecimal constructor throw.
        data.sessionInfo.setPaymentCollected(new BigDecimal( getMoneyValue(paymentCollected)));
        data.sessionInfo.setPaymentMethod(((PaymentMethod)paymentMethod.getSelectedItem()).miderelValue);
    }

    @Override
    public void resetView(SessionStateActivity.StateData state){
        myState=(CustomerSignOff.CustSignOffStateData)state;
        setView();
    }


    private void setView(){

        final byte[] custSig = myState.sessionInfo.getCustomerSignature();
        final byte[] engSig = myState.sessionInfo.getEngineerSignature();
        // A signature counts only when it has more than one byte, so null, empty or one-byte
        // arrays all count as absent.
        boolean custSigObtained = custSig!= null && custSig.length > 1;
        boolean engSigObtained = engSig!= null && engSig.length > 1;
        // This flag is used as the enabled state below, so the amount and method can be edited
        // only while neither signature is present.
        boolean isLocked = true;
        if (custSigObtained | engSigObtained) {
            isLocked = false;
        }

        // The three payment rows are hidden when canShowPrices is true; nothing here makes them
        // visible again.
        if (myState.canShowPrices) {
            paymentRow.setVisibility(View.GONE);
            balanceRow.setVisibility(View.GONE);
            methodRow.setVisibility(View.GONE);
        }

        paymentCollected.setEnabled(isLocked);
        paymentMethod.setEnabled(isLocked);

        paymentCollected.setText(ConversionUtils.toMoneyWithSymbol(myState.sessionInfo.getPaymentCollected(), 4));
        // The stored value is mapped back to its enum, whose ordinal is the spinner position; with
        // no stored method, the first entry is selected.
        paymentMethod.setSelection( (myState.sessionInfo.getPaymentMethod()!=null)? PaymentMethod.getPaymentMethod(myState.sessionInfo.getPaymentMethod()).ordinal():0);

        LocalDate visitDate = myState.sessionInfo.getVisitDate();
        // The tax code is chosen for the visit date and shared by both payment beans, so both list
        // and balance use the same rate.
        Integer taxCodeId = JobTableBean.getInstance(myState.jobInfo.getJobID()).getTaxCodeIdToUse(visitDate);

        jobPaymentSummaryBean = new JobPaymentBean(myState, visitDate, taxCodeId);
        paymentBean = new SessionPaymentBean(myState, visitDate, taxCodeId);
        // The consolidate flag decides whether the list shows the whole job or only this session.
        paymentsListAdapter.refresh(myState.consolidate ? jobPaymentSummaryBean.getPaymentList():paymentBean.getPaymentList());
        // Takes off only the amount entered beyond the original collected amount. For example, a
        // bean balance of 128 with collected 150 and original 100 gives 128 − 50 = 78.
        BigDecimal displayedBalance = jobPaymentSummaryBean.getBalance().subtract(myState.sessionInfo.getPaymentCollected().subtract(myState.originalPaymentCollected));
        balance.setText(ConversionUtils.toMoneyWithSymbol(displayedBalance, 4));
        Log.v(TAG, jobPaymentSummaryBean.toString());
    }

    /*
Notify us of return from the decimal picker input
*/
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker leaves the collected amount unchanged.
        if (resultCode != Activity.RESULT_OK){
            Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
            return;
        }
        BigDecimal value = (BigDecimal) data.getSerializableExtra("NumberEntered");
        // compareTo > -1 means zero or more, so negative entries are dropped. The button text is
        // not updated here; it changes on the next setView.
        if (value.compareTo(BigDecimal.ZERO)>-1) {
            myState.sessionInfo.setPaymentCollected(value);
        }
    }

    /**
     * Gives a numeric string for getPayment and setState: "0.0" when the button is blank.
     */
    private String getMoneyValue(Button b){
        if (StringUtils.isBlank(b.getText())) {
            return "0.0";
        }
        else{
            return ConversionUtils.stripMoneySymbol(b.getText().toString());
        }
    }

    public void getPayment(String moneyValue) {
        Intent intent = new Intent(context, DecimalPickerActivity.class);
        intent.putExtra("StartValue", NumberUtils.createBigDecimal(moneyValue));
        intent.putExtra("Precision", DECIMAL_PLACES_FOR_PAYMENTS);
        intent.putExtra("InputTitle", context.getString(R.string.paymentCollected));
        // The picker's answer comes back with request code 440 and is expected under the
        // "NumberEntered" extra.
        context.startActivityForResult(intent, 440);
    }

}
