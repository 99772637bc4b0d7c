/*
 * Runs the start screen: a Next button opens Act_Camera_Gallary, and an animated icon asks before
 * opening Global.one_link. When a connection is available, it also shows a grid of app entries
 * downloaded as XML. DownloadXML fetches the feed at Global.TicktostartURL off the UI thread into
 * nodelist. Its onPostExecute then turns each item element into a ticktostart in the static
 * arr_tick and calls Setdata, which inflates the grid and binds TicktostartAdapter.
 * Global.appspackage is set in onCreate before the download starts, because every row compares its
 * link with it.
 */
package com.brarelia.call.photo.mixer.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prankcallads.ExitHelpActivity;
import com.prankcallads.ImageLoaderBYPrank;
import com.prankcallads.ticktostart;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends Activity {
	
	/**
	 * Static, so the list outlives this activity instance; onPostExecute replaces it with a fresh
	 * list on each parse, so entries never pile up across downloads.
	 */
	public static ArrayList<ticktostart> arr_tick = new ArrayList<ticktostart>();
	Button next;
	Animation animation,animFadein;
	/**
	 * Written by DownloadXML on its background thread and read afterwards in onPostExecute on the
	 * UI thread; it stays null if the download or parse throws.
	 */
	NodeList nodelist;
	TicktostartAdapter adapter;
	GridView gridView;
	TextView Adby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
		
		    Global.appspackage="market://details?id="+getPackageName();
			// The feed is fetched only when online; offline the label is hidden and no grid is
			// ever built.
			if(Global.isAvalabeConnection(this))
			{
			Adby = (TextView)findViewById(R.id.Adby);
			Adby.setText(Global.Adby);
			new DownloadXML().execute(Global.TicktostartURL); 
			}
			else
			{
				Adby =(TextView)findViewById(R.id.Adby);
				Adby.setVisibility(View.GONE);
			}
		
		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loling);
		next=(Button)findViewById(R.id.next);
		
		next.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        
		        Intent intent = new Intent(MainActivity.this,Act_Camera_Gallary.class); 
		        startActivity(intent);                         
		    }
		});
		ImageView button1 = (ImageView)findViewById(R.id.adview123); 

		button1.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				AlertDialog.Builder adbgs = new AlertDialog.Builder(MainActivity.this);
				adbgs.setMessage("Ads by Example Studio : Want to go ?");
				adbgs.setCancelable(true);
				adbgs.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					 @SuppressLint("InlinedApi")
					@Override
		           	public void onClick(DialogInterface dialog,int id) {
						 // ActivityNotFoundException means nothing can handle the view intent and
						 // gets a toast; the outer catch silently drops any other exception.
						 try {
							Intent more=new Intent(Intent.ACTION_VIEW, Uri.parse(Global.one_link));
							 try {
								 startActivity(more);
							 } catch (ActivityNotFoundException e) {
								 	 Toast.makeText(MainActivity.this,"You don't have Google Play installed OR Internet connection",Toast.LENGTH_LONG).show();
							 }
		           	      } catch (Exception e) {
						}
		           	}
				 });
			   adbgs.setNegativeButton("No", new DialogInterface.OnClickListener() {
					   @Override
		                public void onClick(DialogInterface dialog,int id) {	
		                     dialog.cancel();
		               	}
				 });
			  AlertDialog alert11 = adbgs.create();
			  alert11.show();
					}
				}); 
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
		button1.startAnimation(animFadein);
	}
	
	private class DownloadXML extends AsyncTask<String, Void, Void> {
		
		 @Override
         protected void onPreExecute() {
           super.onPreExecute();
         }

         @Override
         protected Void doInBackground(String... Url) {
             try {
             	
	             // Only the first URL argument is read.
	             URL url = new URL(Url[0]);
	             DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	             DocumentBuilder db = dbf.newDocumentBuilder();
	             try (InputStream stream = url.openStream()) {
	            	 Document doc = db.parse(new InputSource(stream));
	            	 // Normalizing merges adjacent text nodes, so the first child that getNode
	            	 // reads holds the tag's whole text.
	            	 doc.getDocumentElement().normalize();
	            	 nodelist = doc.getElementsByTagName("item");
	             }
	           
             } catch (Exception e) {
                 // String.valueOf turns a null exception message into the text "null" for the log
                 // call.
                 Log.e("Error", String.valueOf(e.getMessage()));
                 e.printStackTrace();
             }
             return null;
         }

         @Override
         protected void onPostExecute(Void args) {
        	 arr_tick = new ArrayList<ticktostart>();
        	 // download or parsing failed
        	 if (nodelist == null) {
        		 return;
        	 }
        	 // Each item element becomes one ticktostart, built from its id, name, Applink and
        	 // iconlink children; a missing child reads as "".
        	 for (int temp = 0; temp < nodelist.getLength(); temp++) {
 				Node nNode = nodelist.item(temp);
 								ticktostart tickss = new ticktostart();
 								
 								Element eElement = (Element) nNode;
 								tickss.id = getNode("id", eElement);	
 								tickss.name = getNode("name", eElement);	
 								tickss.Applink = getNode("Applink", eElement);	
 								tickss.iconlink = getNode("iconlink", eElement);	
 								
 								// Index 9 is the tenth item, whose link, name and icon replace
 								// this app's own entry in the grid; with fewer than ten items the
 								// Global fields keep whatever they held before.
 								if(temp==9){
									Global.appslink=tickss.Applink;
									Global.appsname=tickss.name;
									Global.appsicon=tickss.iconlink;
							}
 								arr_tick.add(tickss);
 				}
         Setdata();
         }
         
	}
	
	@SuppressLint("InflateParams")
	private void Setdata(){
		// The connection is checked again because it may have dropped during the download; each
		// call adds one more inflated layout into the adView container.
		if(Global.isAvalabeConnection(this)){
    		RelativeLayout relative2 = (RelativeLayout)findViewById(R.id.adView);
    		View convertView1 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adview_layout, null);			    		 
    		relative2.addView(convertView1);
    		gridView = (GridView)convertView1.findViewById(R.id.gridView1);
        	adapter=new TicktostartAdapter(arr_tick, this);
        	gridView.setAdapter(adapter);
    	}
	   	}
	
	 private static String getNode(String sTag, Element eElement) {
	        // item(0) yields null when the element has no such tag, which the next check catches.
	        Node nTag = eElement.getElementsByTagName(sTag).item(0);
	        // A missing or empty tag reads as empty text.
	        if (nTag == null || !nTag.hasChildNodes()) {
	        	return "";
	        }
	        NodeList nlList= nTag.getChildNodes();
	        Node nValue = nlList.item(0); 
	        // Only the first child's value is returned, so <name>Foo</name> gives "Foo".
	        return nValue.getNodeValue();    
	 }
	
	public class TicktostartAdapter extends ArrayAdapter<ticktostart> {
        private List<ticktostart> CntList;
        public ImageLoaderBYPrank imageLoaderBYPrank;
    	
        public TicktostartAdapter(List<ticktostart> cntList, Context ctx) {
            // The same list is handed to ArrayAdapter and kept in CntList, so both read the same
            // entries.
            super(ctx, R.layout.adview_listitem, cntList);
            this.CntList = cntList;
            imageLoaderBYPrank = new ImageLoaderBYPrank(getApplicationContext());
        }

        @Override
        public int getCount() {
            // getCount reports one fewer row than CntList holds, so the grid shows no row for the
            // last list entry.
            return CntList.size()-1;
        }

        @Override
        public ticktostart getItem(int position) {
            return CntList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the entry's hashCode rather than the position.
            return CntList.get(position).hashCode();
        }

       @SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is replaced below by a freshly inflated row on every call, so rows are
            // never recycled.
            View view = convertView;
            
            try {
            	ticktostart c = CntList.get(position);
            	String name = c.name;
    			String iconlink = c.iconlink;
    			String Applink = c.Applink;
    		
    			LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
   			    view = inflater.inflate(R.layout.adview_listitem, null);
   			    TextView title = (TextView) view.findViewById(R.id.appname);
   			    ImageView thumb_image=(ImageView)view.findViewById(R.id.appicon);
   				if(Applink.equalsIgnoreCase(Global.appspackage)){
   					title.setText(Global.appsname);
   					imageLoaderBYPrank.DisplayImage(Global.appsicon, thumb_image);								
   				}else{
   					 title.setText(name);	
   					 imageLoaderBYPrank.DisplayImage(iconlink, thumb_image);
   				}
   				thumb_image.startAnimation(animation);
   			    // The tag carries the entry, so the click listener reads it back from the clicked
   			    // view instead of capturing position.
   			    view.setTag(c);
   			
                view.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					ticktostart temp = (ticktostart) v.getTag();
    					// This app's own entry opens the tenth item's link from Global.appslink,
    					// not its own Applink.
    					if(temp.Applink.equalsIgnoreCase(Global.appspackage)){
    							try{
		 								Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Global.appslink));
		 								startActivity(goToMarket);
    							}catch(Exception e){
    								try{
    									 String weblink = Global.appslink.replace("market://details?id=", "https://play.google.com/store/apps/details?id=");
    									 Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(weblink));
   										 startActivity(goToMarket);
    								}catch(Exception e1){
    									  Toast.makeText(getApplicationContext(), "Opps.. Something Wrong..!!!", Toast.LENGTH_LONG).show();
    								}
    							}
    					}else{
    							try{				
			 							Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(temp.Applink));
			 							startActivity(goToMarket);
    							}catch(Exception e){
    								try{
    									// Same web fallback as above, applied to the clicked
    									// entry's own link.
    									String weblink = temp.Applink.replace("market://details?id=", "https://play.google.com/store/apps/details?id=");
    									Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(weblink));
   										startActivity(goToMarket);
    								}catch(Exception e1){
    									Toast.makeText(getApplicationContext(), "Opps.. Something Wrong..!!!", Toast.LENGTH_LONG).show();
    								}
    							}
    					}
    				}
            	});
             } catch (Exception e) {
                 // On any failure the method returns the view as it stood when the exception was
                 // thrown, which is convertView if the error happened before inflation.
                 System.out.println(e.toString());
             }
    		return view;
        }
	}
	
	@Override
	   public void onBackPressed() {
	   
		// Online, back goes to ExitHelpActivity and finish() removes this screen; offline, a
		// confirmation dialog decides instead.
		if(Global.isAvalabeConnection(getApplicationContext()))
			{
	   	 	Intent i = new Intent(getApplicationContext(), ExitHelpActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			}
		else
		{
		  OffLine();
		}
	}
	
	
private void OffLine(){
	  	
	 	// "Yes" finishes this activity; "No" or a cancel leaves the user on this screen.
	 	AlertDialog.Builder bh = new AlertDialog.Builder(this);
		bh.setMessage("Are you sure want to Exit ?");
		bh.setCancelable(true);
		bh.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			 @SuppressLint("InlinedApi")
			@Override
           	public void onClick(DialogInterface dialog,int id) {
				 try {
					 finish();
           	      } catch (Exception e) {
				}
           	}
		 });
	   bh.setNegativeButton("No", new DialogInterface.OnClickListener() {
			   @Override
                public void onClick(DialogInterface dialog,int id) {	
                     dialog.cancel();
               	}
		 });
	  AlertDialog alert11 = bh.create();
	  alert11.show();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	
	}

}
