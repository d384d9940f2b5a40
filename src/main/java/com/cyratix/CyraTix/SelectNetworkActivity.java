/*
 * Shows the networks the signed-in account can pick and moves on to the network view once one is
 * set. On each resume it fetches the network list through a background task, and for user-level
 * auth it also fetches the network groups; afterPostExecute routes each finished task. The raw
 * network JSON is stored in prefs under "networks" and read back by parseNetworks. It is then
 * filtered by role, sorted by name and bound to the list, whose clicks start the task that selects
 * a network.
 */
package com.cyratix.CyraTix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SelectNetworkActivity extends ParentActivity {

	/**
	 * Menu items returned by getMenuIds. The list is static, so it is shared by every instance,
	 * and afterPostExecute can add the create-network item to it.
	 */
	private static final List<Integer> menuIds = new ArrayList<Integer>();
	ArrayList<String> networkGroupNames;
	static {
		menuIds.add(R.id.log_out);
	}
	
	@Override
	protected List<Integer> getMenuIds() {
		return menuIds;
	}

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.select_network_activity);
		String title = getString(R.string.log_out);
		actionBarSetup(title, "");
	}
	
	@Override
	public void onResume() {
        super.onResume();
        
        // Records in prefs that the select screen was the last one shown, and when.
        setPrefsString("selectVsView", "Select");
		setPrefsLong("selectVsViewTimeStamp", System.currentTimeMillis());

    	new GetNetworks(this).execute();

    	// Only user-level auth loads network groups, whose count decides the create-network menu
    	// item.
    	if( getPrefsInt("auth") == AuthLevel.AuthLevelUser.level() ){
        	new GetNetworkGroups(this).execute();
        }
	}
	
	@Override
	protected void doUpButton() {
		logout();
	}
	
	//-----------------------------
	private class GetNetworks extends AsyncTaskDialog {
		public GetNetworks(ParentActivity parentActivity) {
			super(parentActivity, parentActivity.getString(R.string.getting_network_info));
		}

		@Override
		protected Void doInBackground(Void... unused) {
			String queryStr = ParentActivity.queryStart("get_networks"); 
	    	String content = SelectNetworkActivity.this.doQuery(queryStr);
	    	
	    	// The body is kept in prefs rather than returned. An empty or missing body sets error,
	    	// which afterPostExecute shows instead of parsing.
	    	if (!TextUtils.isEmpty(content)) {
	    		SelectNetworkActivity.this.setPrefsString("networks", content);
	    	} else {
    			error = activity.getString(R.string.status_could_not_connect);
	    	}	    	

	    	return null;
		}
	}  // class GetNetworks extends AsyncTaskDialog
	
	//-----------------------------
	private class LoggedInAdapter extends ArrayAdapter<ResponseParser.NetWork> {
    	
	    private final ArrayList<ResponseParser.NetWork> items;

	    public LoggedInAdapter(Context context, int textViewResourceId, ArrayList<ResponseParser.NetWork> items) {
	    	super(context, textViewResourceId, items);
	    	this.items = items;            

	    	// ArrayAdapter sorts the list it was given in place. So items and the caller's list
	    	// both end up in case-insensitive name order, and click positions index that same
	    	// sorted list.
	    	this.sort(new Comparator<ResponseParser.NetWork>(){
				@Override
				public int compare(ResponseParser.NetWork lhs, ResponseParser.NetWork rhs) {
					return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
				}                    
	    	});
	    }

		@Override
	    public View getView(int position, View convertView, final ViewGroup parent) {
	    	View view = convertView;
	    	// Rows are recycled: a new row is inflated only when no convertView is offered.
	    	if (view == null) {
	    		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		view = vi.inflate(R.layout.select_network_row, null);
	    	}
		           
	    	ResponseParser.NetWork item = items.get(position);
			if(item != null) {
	    		String name = item.name;

	    		TextView nameTv = (TextView)view.findViewById(R.id.name);
	    		// A network in a group shows its name plus the group, so "Main" in group "East"
	    		// becomes "Main (East)"; otherwise only the name is shown.
	    		nameTv.setText(item.ngroupName.length()>0?item.name+" ("+item.ngroupName + ")":name);

	    		TextView alertRed = (TextView)view.findViewById(R.id.alert_red);
	    		TextView alertYellow = (TextView)view.findViewById(R.id.alert_yellow);
	
	    		// For example, 7 shows a yellow "7%" and 25 shows a red "25%". A count of 0 or
	    		// less hides both, with the red view set INVISIBLE so it still takes up its space.
	    		if(item.count > 0) {
	    			String percent = item.count + "%";
	    			// below 11 percent the yellow alert is shown, otherwise the red one
	    			boolean isYellow = 11 > item.count;

	    			alertYellow.setText(percent);
	    			alertRed.setText(percent);
	    			alertYellow.setVisibility(isYellow?View.VISIBLE:View.GONE);
	    			alertRed.setVisibility(isYellow?View.GONE:View.VISIBLE);
	    		} else {
	    			alertRed.setVisibility(View.INVISIBLE);
	    			alertYellow.setVisibility(View.GONE);
	    		}
			}
			
	    	return view;
	    }
	}
	
	@Override
	public void afterPostExecute(AsyncTaskDialog task) {
		
		// A task with a non-empty error only shows that error. Otherwise the task type picks the
		// next step and earlier errors are hidden.
		if (TextUtils.isEmpty(task.error)) {
			if( task instanceof GetNetworks ){
				parseNetworks();
			} else if( task instanceof AsyncTaskSetNetwork ) {
				AsyncTaskSetNetwork asyncTaskSetNetwork = (AsyncTaskSetNetwork)task;
				Intent intent = new Intent(this, ViewNetworkActivity.class);
				// The chosen network's name and id go to prefs before ViewNetworkActivity starts.
				setPrefsString("networkName", asyncTaskSetNetwork.network);
				setPrefsInt("networkID", asyncTaskSetNetwork.networkID);
				startActivity(intent);

			} else if( task instanceof GetNetworkGroups ) {
				// Group JSON is read from the "umNgroups" pref, and the number of groups decides
				// whether create-new-network joins the menu. invalidateOptionsMenu then rebuilds
				// the menu from menuIds.
				ResponseParser.NetworkGroupLister networkGroup = new ResponseParser().parseNetworkGroups(getPrefsString("umNgroups"));
				if( shouldDisplayCreateNetwork(networkGroup.ngroupIDs.size()) ){
					menuIds.add(R.id.create_new_network);
				}
				invalidateOptionsMenu(); 
			}
			hideErrors();
		} else {
			showError(task.error, 0, null);
		}
	}

	private void parseNetworks() {
		String networks = getPrefsString("networks");
		ArrayList<ResponseParser.NetWork> networkArray = new ArrayList<ResponseParser.NetWork>();
		ArrayList<ResponseParser.NetWork> umNetworkArray = new ArrayList<ResponseParser.NetWork>();
		
		// When parsing reports false nothing is shown; the error is only logged.
		if( new ResponseParser().ParseNetworks(networks, networkArray) ) {
			Integer selectedIndex = 0; // arbitrary
			if ( getPrefsInt("auth") == AuthLevel.AuthLevelUser.level()) { // hide networks where the user is a lobby assistant
				for ( ResponseParser.NetWork network : networkArray) {
					if ( network.roleID != UMRole.UMLOBBYASSISTANT.role() ) {
						umNetworkArray.add(network);
					}
				}
			} else {
				for ( ResponseParser.NetWork network : networkArray ) {
					umNetworkArray.add(network);
				}
			}

			ListView lv = (ListView)findViewById(R.id.networks);
			LoggedInAdapter loggedInNetworkAdapter = new LoggedInAdapter(SelectNetworkActivity.this, R.layout.select_network_row, umNetworkArray);
			lv.setAdapter(loggedInNetworkAdapter);
			lv.setBackgroundColor(Color.WHITE);
			lv.setSelection(selectedIndex);
	        loggedInNetworkAdapter.notifyDataSetChanged();
			
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			    	
				    ResponseParser.NetWork n = umNetworkArray.get(position);
	            	String network = n.name;
	            	// User-level auth also passes the network id to the set-network task; other
	            	// levels pass only the name.
	            	if( getPrefsInt("auth") == AuthLevel.AuthLevelUser.level() ){
	                	new AsyncTaskSetNetwork(SelectNetworkActivity.this, network, n.networkId).execute();
	            	} else {
	                	new AsyncTaskSetNetwork(SelectNetworkActivity.this, network).execute();
	            	}
	              }
			});
			
		} else {
			Log.e(this.getClass().getName(),"Parsing error");
		}
	}  // parseNetworks()
}
