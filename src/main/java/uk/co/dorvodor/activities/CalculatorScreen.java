/*
 * Drives a pay calculator screen where the user enters a contract rate and expenses, each with a
 * time interval chosen from a spinner. Each amount is turned into a yearly total as soon as its
 * text or interval changes. The text watchers and spinner listeners share the selected interval
 * strings and the frequency ids, and every change blanks the four result boxes so old results
 * never sit beside new inputs. The Calculate button checks the inputs and connectivity, then runs
 * a background task that sends the amounts, ids and intervals to a SOAP service and fills net pay,
 * tax and the two NI deductions from the parsed reply. A randomly chosen advert image, opened by
 * an ACTION_VIEW intent on tap, is set up once in onCreate.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.dorvodor.R;
import uk.co.dorvodor.soap.util.SoapUtility;
import uk.co.dorvodor.soap.util.WebServiceParser;
import uk.co.dorvodor.util.ConnectionDetector;
import uk.co.dorvodor.util.ItemDetails;
import uk.co.dorvodor.util.URLSContainer;
import uk.co.dorvodor.util.UrlImageView;
import uk.co.dorvodor.util.Utility;

public class CalculatorScreen extends Activity{
	
	private ArrayAdapter<String> sp_adapter;
	private ArrayList<String> sp_list;
	/**
	 * et_input_rate and et_exp take input, et_tot_con_in and et_tot_exp show derived yearly
	 * totals, and the last four show service results, which are blanked whenever an input or
	 * interval changes.
	 */
	private EditText et_input_rate,et_exp,et_tot_con_in,et_tot_exp,et_net_pay,et_tot_tax_due,et_nl_ded,et_emp_nl;
	private Spinner sp_time_inteval_in_rate,sp_time_inteval_exp;
	private Button btn_calculate,btn_back;
	/**
	 * Ids sent to the service are 1 for Hour, 2 for Day, 3 for Week and 4 for Month; each stays
	 * null until a yearly total has been computed for its input.
	 */
	public String frequency_id_rate,frequency_id_expenses;
	/**
	 * Set only by the rate spinner listener, from positions 0 to 3. While it is still null, the
	 * rate watcher's equals call throws and its catch blanks the total.
	 */
	public String selected_interval;
	public String selected_interval_exp;
	private Boolean isInternetPresent = false;
	private ConnectionDetector cd;
	private RelativeLayout rl;
	/**
	 * advertIndex is picked once in onCreate and read later by the advert click listener, so the
	 * image shown and the link opened stay paired.
	 */
	int yearly_expenses,advertIndex;
	/**
	 * Parallel lists filled in the same loop, so index i in one matches index i in the other.
	 */
	ArrayList<String> advertImageUrls,advertImageClickUrls;
	UrlImageView thumb;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculator);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		initComAndViews();
		
		// Expects an object whose "d" array holds entries with ImageUrl and ClickUrl strings. Any
		// failure in this block, including a null object or a missing key, is only logged and
		// leaves the advert with no image or click handler.
		JSONObject jobj = ItemDetails.getIads();
		
		Random random = new Random();
		
		try {
			JSONArray jArr = jobj.getJSONArray("d");
			
			// nextInt throws on an empty array, so with no adverts the catch is taken before any
			// list is filled; with three entries the index is 0, 1 or 2.
			advertIndex = random.nextInt(jArr.length());
	         for(int i=0; i < jArr.length(); i++){  
	              JSONObject c = jArr.getJSONObject(i);  
	              String img_url = c.getString("ImageUrl");  
	              String click_url = c.getString("ClickUrl");
	              
	              advertImageClickUrls.add(click_url);
	              advertImageUrls.add(img_url);
	            }
	         
	         thumb.setImageDrawable(advertImageUrls.get(advertIndex));
	         
	         thumb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(advertImageClickUrls.get(advertIndex)));
					startActivity(viewIntent);
					
				}
			});
		         
			
		} catch (Exception e1) {
			Log.v("","Exception : "+e1);
		}
		
		
		//define adapter listitems for spinner
		String[] myResArray = getResources().getStringArray(R.array.array_time_intervals);   
		List<String> myResArrayList = Arrays.asList(myResArray); 
		
		// One adapter backs both spinners, and both listeners map its positions 0 to 3 to Hour,
		// Day, Week and Month.
		sp_adapter = new ArrayAdapter<String>(CalculatorScreen.this,R.layout.spinner_item,myResArrayList);
		sp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
		//set listitems and adapter to spinner
		sp_time_inteval_exp.setAdapter(sp_adapter);		
		// The rate spinner is left at its default position 0, which its listener reads as Hour.
		sp_time_inteval_in_rate.setAdapter(sp_adapter);	
		
		//Default Selected To Week
		sp_time_inteval_exp.setSelection(2);
		
		
		// Recomputes the yearly income on every edit. For example, 50 with Week gives 50*48 =
		// 2400, with Day 50*48*5 = 12000, with Hour 50*1920 = 96000 and with Month 50*12 = 600.
		et_input_rate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				try {
					et_net_pay.setText("");
					et_tot_tax_due.setText("");
					et_nl_ded.setText("");
					et_emp_nl.setText("");
					
					// parseInt throws on an empty box, a decimal such as 12.5 or a value beyond
					// int range. The catch then blanks the total, which the Calculate check treats
					// as not entered.
					int interval = Integer.parseInt(et_input_rate.getText().toString());
					int yearly_income=0;
					
					// An interval outside the four names leaves yearly_income at 0 and
					// frequency_id_rate unchanged.
					if(selected_interval.equals("Day"))
					{
						yearly_income = interval*48*5;
						frequency_id_rate = "2";
						
					}else if(selected_interval.equals("Week"))
					{
						yearly_income = interval*48;
						frequency_id_rate = "3";
						
					}else if(selected_interval.equals("Month"))
					{
						yearly_income = interval*12;
						frequency_id_rate = "4";
						
					}else if(selected_interval.equals("Hour"))
					{
						yearly_income = interval*(48*5*8);
						frequency_id_rate = "1";
					}
					
					et_tot_con_in.setText(String.valueOf(yearly_income));
					
				} catch (Exception e) {
					Log.v("","Exception : "+e);
					et_tot_con_in.setText("");
				}
			}
		});
		
		
		// Mirrors the rate watcher for expenses but reads selected_interval_exp, so a change to
		// one input never touches the other's total.
		et_exp.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				try {
					
					et_net_pay.setText("");
					et_tot_tax_due.setText("");
					et_nl_ded.setText("");
					et_emp_nl.setText("");
					
					// This uses the same factors and ids as the rate watcher. The result is stored
					// in the field yearly_expenses rather than a local.
					int interval = Integer.parseInt(et_exp.getText().toString());
					
					if(selected_interval_exp.equals("Day"))
					{
						yearly_expenses = interval*48*5;
						frequency_id_expenses = "2";
						
					}
					else if(selected_interval_exp.equals("Week"))
					{
						yearly_expenses = interval*48;
						frequency_id_expenses = "3";
						
					}
					else if(selected_interval_exp.equals("Month"))
					{
						yearly_expenses = interval*12;
						frequency_id_expenses = "4";
						
					}
					else if(selected_interval_exp.equals("Hour"))
					{
						yearly_expenses = interval*(48*5*8);
						frequency_id_expenses = "1";
					}
					
					et_tot_exp.setText(String.valueOf(yearly_expenses));
					
				} catch (Exception e) {
					Log.v("","Exception : "+e);
					et_tot_exp.setText("");
				}
			}
		});
		
		
		// Runs when the user picks an interval and also once when the spinner is first laid out,
		// which is what first sets selected_interval. It then recomputes the yearly income from
		// the current rate text, so changing the interval updates the total without retyping.
		sp_time_inteval_in_rate.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int item, long arg3) {
				
				try {
					et_net_pay.setText("");
					et_tot_tax_due.setText("");
					et_nl_ded.setText("");
					et_emp_nl.setText("");
					
					// A position outside 0 to 3 keeps the previous interval.
					if(item == 0)
					{
						Log.v("","Selected Hour");
						selected_interval = "Hour";
						
					}else if(item == 1)
					{
						Log.v("","Selected Day");
						selected_interval = "Day";
						
					}else if(item == 2)
					{
						selected_interval = "Week";
						Log.v("","Selected Week");
						
					}else if(item == 3)
					{
						selected_interval = "Month";
						Log.v("","Selected Month");
					}
					
					int interval = Integer.parseInt(et_input_rate.getText().toString());
					int yearly_income=0;
					
					if(selected_interval.equals("Day"))
					{
						yearly_income = interval*48*5;
						frequency_id_rate = "2";
						
					}else if(selected_interval.equals("Week"))
					{
						yearly_income = interval*48;
						frequency_id_rate = "3";
						
					}else if(selected_interval.equals("Month"))
					{
						yearly_income = interval*12;
						frequency_id_rate = "4";
						
					}else if(selected_interval.equals("Hour"))
					{
						yearly_income = interval*(48*5*8);
						frequency_id_rate = "1";
					}
					
					
					et_tot_con_in.setText(String.valueOf(yearly_income));
					
				} catch (Exception e) {
					Log.v("","Exception : "+e);
					et_tot_con_in.setText("");
				}
				
				// Hides the keyboard after a choice, using the window of whichever view has focus.
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// Same flow for the expenses spinner; its first call reads the Week position set above.
		sp_time_inteval_exp.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int item, long arg3) {

				try {
					
					et_net_pay.setText("");
					et_tot_tax_due.setText("");
					et_nl_ded.setText("");
					et_emp_nl.setText("");
					
					if(item == 0)
					{
						Log.v("","Selected Hour");
						selected_interval_exp = "Hour";
						
					}else if(item == 1)
					{
						Log.v("","Selected Day");
						selected_interval_exp = "Day";
						
					}else if(item == 2)
					{
						selected_interval_exp = "Week";
						Log.v("","Selected Week");
						
					}else if(item == 3)
					{
						selected_interval_exp = "Month";
						Log.v("","Selected Month");
					}
					
					int interval = Integer.parseInt(et_exp.getText().toString());
					
					if(selected_interval_exp.equals("Day"))
					{
						yearly_expenses = interval*48*5;
						frequency_id_expenses = "2";
						
					}
					else if(selected_interval_exp.equals("Week"))
					{
						yearly_expenses = interval*48;
						frequency_id_expenses = "3";
					}
					else if(selected_interval_exp.equals("Month"))
					{
						yearly_expenses = interval*12;
						frequency_id_expenses = "4";
					}
					else if(selected_interval_exp.equals("Hour"))
					{
						yearly_expenses = interval*(48*5*8);
						frequency_id_expenses = "1";
					}
					
					et_tot_exp.setText(String.valueOf(yearly_expenses));
					
				} catch (Exception e) {
					Log.v("","Exception : "+e);
					et_tot_exp.setText("");
				}
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// Returning false lets the spinner still handle the touch and open its list; this listener
		// only hides the keyboard first.
		sp_time_inteval_exp.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
				return false;
			}
		});
		
		sp_time_inteval_in_rate.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
				return false;
			}
		});
		
		
		// Tapping the background layout dismisses the keyboard, using the tapped view's token
		// rather than the focused view's.
		rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
			}
		});
		
		
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		// Connectivity is checked again on every tap rather than taken from the value stored at
		// start.
		btn_calculate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Boolean isInternetPresent = false;
				
				// Check if Internet present
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
						   Context.INPUT_METHOD_SERVICE);
						 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
				// Validation runs in order: rate, then expenses, then connectivity. Only the first
				// failing check shows an alert, and the web call runs only when all three pass. A
				// rate or expenses that did not give a yearly figure (not a whole number) counts as
				// not entered, since its frequency id was not set.
				if(et_input_rate.getText().toString().equals("") || et_tot_con_in.getText().toString().equals(""))
				{
					Utility.makeAlert("", "Please Enter Input Rate", CalculatorScreen.this).show();
					
				}else if(et_exp.getText().toString().equals("") || et_tot_exp.getText().toString().equals(""))
				{
					Utility.makeAlert("", "Please Enter Expenses", CalculatorScreen.this).show();
					
				}else if (isInternetPresent == true) {
					
					// Each tap that passes the checks starts a new task, which reads the inputs,
					// ids and intervals when it runs in the background.
					new LongOperationToCallSoapWebService().execute();
					
				} else if (isInternetPresent == false) {
				
					Utility.makeAlert("","Application Can Not Connect With Internet. Please Check Your Connection.", CalculatorScreen.this).show();
				}
				
			}
		});
		
	}

	/**
	 * Must run after setContentView, since each findViewById looks in that layout. It must also
	 * run before the advert code, which adds to the two lists created here.
	 */
	private void initComAndViews() {
		btn_back = (Button) findViewById(R.id.btn_back_header_calculator);
		rl = (RelativeLayout) findViewById(R.id.login_main_layout);
		thumb = (UrlImageView)findViewById(R.id.iad_img_cal);
		
		et_input_rate = (EditText) findViewById(R.id.edit_input_rate);
		et_tot_con_in = (EditText) findViewById(R.id.edit_tot_cntrct_income);
		et_exp = (EditText) findViewById(R.id.edit_expense);
		et_tot_exp = (EditText) findViewById(R.id.edit_tot_expenses);
		et_net_pay = (EditText) findViewById(R.id.edit_net_pay);
		et_tot_tax_due = (EditText) findViewById(R.id.edit_tot_tax_due);
		et_nl_ded = (EditText) findViewById(R.id.edit_nl_ded);
		et_emp_nl = (EditText) findViewById(R.id.edit_emp_nl);
		
		sp_time_inteval_exp = (Spinner) findViewById(R.id.sp_exp);
		sp_time_inteval_in_rate = (Spinner) findViewById(R.id.sp_input_rate);
		
		btn_calculate = (Button) findViewById(R.id.btn_calculate);
		
		cd = new ConnectionDetector(getApplicationContext());	
		isInternetPresent = cd.isConnectingToInternet();
		
		advertImageUrls = new ArrayList<String>();
		advertImageClickUrls = new ArrayList<String>();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Sends the input strings, their frequency ids and interval names to the service off the main
	 * thread, then writes the four results on the main thread. The progress bar is shown in
	 * onPreExecute and hidden once the reply arrives.
	 */
	class LongOperationToCallSoapWebService extends AsyncTask<String, Void, String> {
    	 
    	    /**
    	     * Stays null if the call throws, and that null is what onPostExecute receives.
    	     */
    	    String xmlResponse;
    	    
    	    private final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarCall_calculator);
    		@Override
    	    protected String doInBackground(String... aurl) {
    	    	
    	    	try {
    	    		
    				SoapUtility su = new SoapUtility();
    				
    				// Argument order is rate text, rate id and rate interval, then expenses text,
    				// expenses id and expenses interval. The amounts sent are as typed, not the
    				// yearly totals.
    				xmlResponse = su.makingEnvelopAndReady("http://ds.payroll-calc.example/DataServices/CalculationService.svc",URLSContainer.METHOD_NAME,URLSContainer.SOAP_ACTION,et_input_rate.getText().toString(),frequency_id_rate,selected_interval,et_exp.getText().toString(),frequency_id_expenses,selected_interval_exp);	
    				
    				
    			} catch (Exception e) {
    				Log.v("","Exception : "+e);
    			}
    				
    			return xmlResponse;
    	    }
    		
    		
    	    @Override
    	    protected void onPreExecute() {
    	       progressBar.setVisibility(View.VISIBLE);
    	    }
    	    @Override
    	    protected void onPostExecute(String resultGot) {
    	    	
    	    	Log.v("","Result Got :: "+resultGot);
    	    	
    	    	progressBar.setVisibility(View.GONE);
    	    	
    			String EmployeeNIInsuranceDeduction = null;
    			String EmployerNIInsuranceDeduction = null;
    			String NetPay = null;
    			String TotalTax =null;
    			
    			WebServiceParser ws = new WebServiceParser();
    			
    			Document doc = ws.getDomElement(resultGot);
    			// Results are read from every CalculateResult element; with more than one, the
    			// boxes end up showing the last.
    			NodeList nl = doc.getElementsByTagName("CalculateResult");
    		
    			// looping through result
    	        for (int i = 0; i < nl.getLength(); i++) 
    	        {
    	        	Element e = (Element) nl.item(i);
    				
    				EmployeeNIInsuranceDeduction = ws.getValue(e, "a:EmployeeNIInsuranceDeduction");
    	    		EmployerNIInsuranceDeduction = ws.getValue(e, "a:EmployerNIInsuranceDeduction");
    	    		NetPay = ws.getValue(e, "a:NetPay");
    	    		TotalTax = ws.getValue(e, "a:TotalTax");
    	    		
    				// Each value is parsed as a double and shown with a pound sign and two
    				// decimals, so 1234.5 becomes "£ 1234.50".
    				et_net_pay.setText("\u00A3 "+String.format("%.2f", Double.valueOf(NetPay)));
    				et_tot_tax_due.setText("\u00A3 "+String.format("%.2f", Double.valueOf(TotalTax)));
    				et_nl_ded.setText("\u00A3 "+String.format("%.2f", Double.valueOf(EmployeeNIInsuranceDeduction)));
    				et_emp_nl.setText("\u00A3 "+String.format("%.2f", Double.valueOf(EmployerNIInsuranceDeduction)));
    				
    				try {
    					 
    					// Only logs part of the net pay text and does not change what is shown.
    					Pattern p = Pattern.compile(".*.\\s*(.*)");
    				    Matcher m = p.matcher(NetPay);
    				    
    				    if (m.matches()) Log.v("","NetPay : "+m.group(1));
    				    
    				} catch (Exception ee) {
    					Log.v("","Exception : "+ee);
    				}
    	        }
    	    }
    }

}
