package com.calvelia.animals360;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calvelia.shared360.AnimalsDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists every entry of home_screen.schede and returns the tapped row index as the result code.
 */
public class ImageList extends Activity{
	ListView lv;
	public static boolean dial_cancel;
	public static ProgressDialog list_dialog;
	ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
	int opt;
    static boolean click = false;
    static int pos;
    public static ProgressDialog pro_dial;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imglist);
        // photo_screen.dia is set when this screen opens, unless it is re-created. It is cleared
        // so it is not dismissed twice.
        if (photo_screen.dia != null) photo_screen.dia.dismiss();
        photo_screen.dia = null;
        System.gc();
      dial_cancel = false;
        
           
        // Create the adView
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            String keys=AnimalsDatabase.getStringProperty("adunitid", "", getAssets()); //$NON-NLS-1$ //$NON-NLS-2$
            adView.setAdUnitId(keys);
                    
      LinearLayout layout = (LinearLayout)findViewById(R.id.adplaceholder);

 
      // Add the adView to it
      layout.addView(adView);

 
      // Initiate a generic request to load it with an ad
      
      AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
      adView.loadAd(adRequest); 
        
        ImageButton back=(ImageButton)findViewById(R.id.backbtn);
        back.setOnClickListener(new View.OnClickListener() {

    		
    		@Override
    		public void onClick(View arg0) {
    			// The same code as the default set below, so leaving by the system back key
    			// returns it too. RESULT_OK is -1, so row 0 stays distinct.
    			setResult(RESULT_OK);
    			finish();
    			
    		}
    	});
      
        //lista con immagini
        
        lv=(ListView) findViewById(R.id.listView);
        
		ColorDrawable divcolor = new ColorDrawable(this.getResources().getColor(R.drawable.sage));
		lv.setDivider(divcolor);
		lv.setDividerHeight(1);
		try	{
			mylist.clear();
			// Each row's icon is named "s_" plus the key, lowercased, with '-' turned into '_'.
			// For example, key "Red-Fox" gives drawable s_red_fox. getIdentifier gives 0 when no
			// such drawable exists. A failure stops the loop but keeps the rows already added.
			for (int i = 0; i < home_screen.schede.length; i++) {
				HashMap<String,Object> item = new HashMap<String,Object>();
				int image = getResources().getIdentifier(getPackageName()+":drawable/"+("s_"+home_screen.schede[i].key.toLowerCase().replace('-', '_')), null, null); //$NON-NLS-1$ //$NON-NLS-2$
				item.put("imguri", image); //$NON-NLS-1$
				item.put("title", home_screen.schede[i].nomeComune); //$NON-NLS-1$
				mylist.add(item);
			}
		} catch (Exception e) {
		}
        
        SimpleAdapter mSchedule = new SimpleAdapter (this, mylist, R.layout.textimg,
        		 
	                    new String[] {"imguri", "title"}, new int[] {R.id.imgv,R.id.textView1}); //$NON-NLS-1$ //$NON-NLS-2$
        lv.setAdapter(mSchedule);
        
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// pos and click are static, so they are still readable after this activity
				// finishes.
				pos=position;
		        click=true;
		    	
		    	ImageList.dial_cancel=true;
	 	        // The dialog is shown before finish() and stays referenced through the static
	 	        // field.
	 	        ImageList.list_dialog=ProgressDialog.show(ImageList.this,"","Loading. Please wait...", true); //$NON-NLS-1$ //$NON-NLS-2$
	 	        
	 	        ImageList.list_dialog.show();
				
				// The result code is the zero-based row position.
				setResult(pos);
				ImageList.this.finish();
				
				
			}
		});
        
        
        
              
        setResult(RESULT_OK);
      
        
        
           
	    }
    

}
