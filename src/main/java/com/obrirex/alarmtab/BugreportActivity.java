/*
 * Shows a bug-report form fragment, prefilled with the stored name and mail, and checks it before
 * passing it to the hosting MainActivity. The send handler tests the fields in a fixed order and
 * shows only the first error as a toast. On success it passes the values to setMailValues, calls
 * makeBugreport and shows a progress dialog. One second later it refills name and mail from
 * preferences, clears the report, hides the progress and shows a success message.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class BugreportActivity extends Fragment {
	public static final String ITEM_NAME = "itemName";
	SharedPreferences prefs;
	private LinearLayout bugreportList;
	
	private Vibrator vib;//Wibrator
	
	private EditText editName, editMail, editReport;
	private Button sendReport;
	
	public View onCreateView(LayoutInflater inflater, 
	        ViewGroup container, Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
		
	    View view = inflater.inflate(R.layout.bugreport_activity, container, false);
	    
	    bugreportList = (LinearLayout) view.findViewById(R.id.bugreportList);
	    
	    sendReport = (Button) view.findViewById(R.id.buttonSend);
	    editName = (EditText) view.findViewById(R.id.nameInput);
	    editMail = (EditText) view.findViewById(R.id.mailInput);
	    editReport = (EditText) view.findViewById(R.id.inputReport);
	    
	    // The stored name goes through MyDataActivity.decodeUTF8 before display, and each
	    // setSelection puts the cursor at the end of the prefilled text.
	    editName.setText(MyDataActivity.decodeUTF8(prefs.getString("MyDataName", "")));
		editName.setSelection(MyDataActivity.decodeUTF8(prefs.getString("MyDataName", "")).length());
		editMail.setText(prefs.getString("MyDataMail", ""));
		editMail.setSelection(prefs.getString("MyDataMail", "").length());
		
	    sendReport.setOnClickListener(new Button.OnClickListener(){
        public void onClick (View view) {
        	if (prefs.getBoolean("CentralVibrateActive", false))//Jeśli funkcja aktywna
        		vib.vibrate(30);//Wywołuje wibrator
			String errorText = "";
            boolean errorOccured = false;
            boolean send = false;
        	String name, mail, report;
        	
        	//Kopiowanie wpisanych danych oraz skorygowanie mail
        	name = editName.getText().toString();
        	mail = editMail.getText().toString();
        	report = editReport.getText().toString();
        	
        	mail = mail.replace(" ", "");
        	boolean mailError = mail.indexOf("@") == -1 || mail.indexOf(".") == -1 || mail.indexOf(".") > mail.length()-3;
        	
        	// Checks stop at the first failure, in this order: empty name, empty mail, report
        	// under 10 characters, bad mail format, then offline. An empty mail therefore gets the
        	// empty-mail message, not the format one.
        	if (name.length() == 0) {
        		errorText = getResources().getString(R.string.error_recommend_name);
        		errorOccured = true;
        	} else if (mail.length() == 0) {
        		errorText = getResources().getString(R.string.error_recommend_user_mail);
        		errorOccured = true;
        	} else if (report.length() < 10) {
        		errorText = getResources().getString(R.string.error_bugreport_report);
        		errorOccured = true;
        	} else if (mailError) {
        		errorText = getResources().getString(R.string.error_recommend_no_mail);
        		errorOccured = true; 
        	} else if (!((MainActivity)getActivity()).checkOnline()) {
        		errorText = getResources().getString(R.string.error_bugreport_offline);//Offline
        		errorOccured = true;
        	} else {
        		((MainActivity)getActivity()).setMailValues(name, mail, report, "", "", "", "", "");
        		send = true;
        	}
        	//Koniec testów
        	
			if (errorOccured)//Jeśli wystąpił jakikolwiek błąd
				Toast.makeText(getActivity().getApplicationContext(), errorText, Toast.LENGTH_LONG).show();//Pokazuje Toasta
			
			if (send) {
				((MainActivity)getActivity()).makeBugreport();
				((MainActivity)getActivity()).showProgress(getString(R.string.sending_bugreport), false);
				// Handler() binds to the current thread's looper, which is the main thread in a
				// click handler, so the delayed runnable may touch the views.
				Handler handler = new Handler();
				// The activity is captured now so the delayed runnable never calls getActivity(),
				// which returns null once the fragment is detached.
				final MainActivity activity = (MainActivity)getActivity();
				Runnable runnable = new Runnable() {
					
					public void run() {
						//Ustawienie ostatnich użytych wartości
				    	editName.setText(MyDataActivity.decodeUTF8(prefs.getString("MyDataName", "")));
				    	editName.setSelection(MyDataActivity.decodeUTF8(prefs.getString("MyDataName", "")).length());
				    	editMail.setText(prefs.getString("MyDataMail", ""));
				    	editMail.setSelection(prefs.getString("MyDataMail", "").length());
				    	editReport.setText("");
						
						activity.hideProgress();
						activity.showInfo(activity.getString(R.string.title_bugreport), activity.getString(R.string.bugreport_success_text));//Komunikat o sukcesie
					}
				};
				
				// The field reset and success message run after a fixed 1000 ms delay.
				handler.postDelayed(runnable, 1000L);
			}
        }
    });
	    
	    return view;
	}

	@Override
	public void onResume() {
		super.onResume();		

	}
}
