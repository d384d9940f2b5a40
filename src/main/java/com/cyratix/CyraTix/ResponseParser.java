/*
 * Turns JSON text from the server into app objects: a list of networks, a list of tab panes, a map
 * of permission ids to role ids, and parallel lists of network group ids and names. Each parser
 * walks a top-level object with a streaming JsonReader. It descends only into the one array key it
 * knows and skips any other key or value. Errors are logged under a tag rather than thrown, so
 * callers get whatever was collected before the failure. The reader is closed in a finally block
 * in each method.
 */
package com.cyratix.CyraTix;

import android.graphics.Color;
import android.util.JsonReader;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ResponseParser {

	private static String TAG = "ResponseParser";
	
	/**
	 * One network entry. Fields absent from the JSON keep their defaults, so color and count stay
	 * 0 and ngroupName stays empty.
	 */
	public class NetWork {
		String name;
		int networkId, color, count;
		String ngroupName = "";
		int roleID;
	}
	
	/**
	 * Clears networks and fills it from the "networks" array, one NetWork per object. Returns true
	 * once the top-level object has at least one key and both the parse and the close succeed. An
	 * empty object {} gives false, as does any exception, though entries added before the error
	 * stay in the list.
	 */
	public boolean ParseNetworks(String json, ArrayList<NetWork> networks) {
		String tagName = null;
		NetWork network;
		boolean ret = false;
		JsonReader reader = null;
	
		try {
			reader = new JsonReader(new StringReader(json));
			networks.clear();
			reader.beginObject();
			while(reader.hasNext()){
				ret = true;
				tagName = reader.nextName();
				if( "auth_level".equals(tagName) ){
	            	reader.skipValue();
				} else if( "networks".equals(tagName) ){
	            	reader.beginArray();
	            	while(reader.hasNext()){
		            	reader.beginObject();
		            	network = new NetWork();
		            	networks.add(network);
		            	while(reader.hasNext()){
		                	String elementName = reader.nextName(); 
		            		if( "name".equals(elementName) ){
		            			network.name = reader.nextString();
		            		} else if( "networkId_int".equals(elementName)){
		    	        		network.networkId = reader.nextInt();
		            		} else if( "color".equals(elementName)){
		    	        		// Color.parseColor accepts forms such as "#RRGGBB", so "#FF0000"
		    	        		// gives 0xFFFF0000. An unknown value is logged and color keeps 0.
		    	        		String colorHex = reader.nextString();
		            			try{
		    	        			network.color = Color.parseColor(colorHex);
		            			}catch(IllegalArgumentException e){
		            				Log.e(TAG, "" + e.getMessage());
		            			}
		            		} else if( "count".equals(elementName)){
		    	        		// count is read with nextString, which also returns a JSON number
		    	        		// as text, so both 42 and "42" become 42. Text such as "n/a" is
		    	        		// logged and leaves 0.
		    	        		String countRaw = reader.nextString();
		            			try{
		            				network.count = Integer.parseInt(countRaw);
		            			}catch(NumberFormatException e){
		            				Log.e(TAG, "" + e.getMessage());
		            			}
		            		} else if ( "networkgroup_name".equals(elementName)){
		            			network.ngroupName = reader.nextString();
		            		} else if ( "role_id".equals(elementName)){
		            			network.roleID = reader.nextInt();
		            		} else {
		                		reader.skipValue();
		                	}
		            	}
		            	reader.endObject();
		            }
		            reader.endArray();
		        }
			}
			reader.endObject();
		} catch (IOException | IllegalStateException | NumberFormatException e) {
			Log.e(TAG, e.getMessage() + "");
			ret = false;
		}finally{
			try {
				if( null != reader ) {
					reader.close();
				} 
			} catch (IOException e) {
				Log.e(TAG, e.getMessage() +"");
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * One tab. The parser fills only title, baseURL and iconURL, leaving the WebView, the query
	 * URL and the loadURL flag for other code to set.
	 */
	public class TabPane {
		WebView webView;
		String baseURL = "";
		String URLWithQuery = "";
		String title = "", iconURL = "";
		boolean loadURL = true;
	}
	
	/**
	 * Fills tabPanes from the "panes" array and reports success as whether any pane was added.
	 * Each pane is added before its fields are read, so an error part way through still returns
	 * true with the panes seen so far; the error is only logged.
	 */
	public Boolean ParseTabs(String json, ArrayList<TabPane> tabPanes) {
		String tagName = null;
		TabPane tabPane;
		JsonReader reader = null;

		tabPanes.clear();
		
		// Drops a trailing comma directly after a string ending in php, e.g. "a.php",} becomes
		// "a.php"}. A comma before another field stays.
		json = json.replaceAll("php\",(\\s*[}\\]])", "php\"$1");
		
		try {
			reader = new JsonReader(new StringReader(json));
			tabPanes.clear();
			reader.beginObject();
			while(reader.hasNext()){
				tagName = reader.nextName();
				if ( "panes".equals(tagName) ){
	            	reader.beginArray();
	            	while(reader.hasNext()){
	            		tabPane = new TabPane();
	            		tabPanes.add(tabPane);
		            	reader.beginObject();
		            	while(reader.hasNext()){
		                	String elementName = reader.nextName(); 
		            		if( "title".equals(elementName) ){
		            			tabPane.title = reader.nextString();
		            		} else if( "url".equals(elementName)){
		            			tabPane.baseURL = reader.nextString();
		            		} else if( "tabIconURL".equals(elementName)){
		            			tabPane.iconURL = reader.nextString();
		            		} 
		                	else {
		                		reader.skipValue();
		                	}
		            	}
		            	reader.endObject();
		            }
		            reader.endArray();
		        }
			}
			reader.endObject();
		} catch (IOException | IllegalStateException | NumberFormatException e) {
			Log.e(TAG, e.getMessage() + "");
		}finally{
			try {
				if( null != reader ) {
					reader.close();
				} 
			} catch (IOException e) {
				Log.e(TAG, e.getMessage() +"");
			}
		}

		return tabPanes.size() > 0;
	}
	
	/**
	 * Builds a map from each permission entry's id to its role_id. A repeated id keeps the last
	 * role, and after an error the map holds the entries put before it.
	 */
	public HashMap<Integer, Integer> ParsePermissions(String json) {
		String tagName = null;
		JsonReader reader = null;
		HashMap<Integer, Integer> rolePermissions = new HashMap<Integer, Integer>();

		try {
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while(reader.hasNext()){
				tagName = reader.nextName();
				if ( "permissions".equals(tagName) ){
	            	reader.beginArray();
	            	int id = -1;
	            	int roleID = -1;
	            	while(reader.hasNext()){
		            	reader.beginObject();
		            	while(reader.hasNext()){
		                	String elementName = reader.nextName(); 
		            		if( "id".equals(elementName) ){
		            			id = reader.nextInt();
		            		} else if( "role_id".equals(elementName) ){
		            			roleID = reader.nextInt();
		            		} else {
		                		reader.skipValue();
		                	}
		            	}
		            	reader.endObject();
		            	rolePermissions.put(id, roleID);
		            }
		            reader.endArray();
		        }
			}
			reader.endObject();
		} catch (IOException | IllegalStateException | NumberFormatException e) {
			Log.e(TAG, e.getMessage() + "");
		}finally{
			try {
				if( null != reader ) {
					reader.close();
				} 
			} catch (IOException e) {
				Log.e(TAG, e.getMessage() +"");
			}
		}

		return rolePermissions;
	}
	
	/**
	 * Parallel lists: index i of ngroupIDs and index i of ngroupNames describe the same network
	 * group.
	 */
	protected class NetworkGroupLister {
		ArrayList<Integer> ngroupIDs;
		ArrayList<String> ngroupNames;
	}
	
	/**
	 * Reads the "networkgroups" array, adding one id and one name per object in the same order.
	 * Failures are logged under their own tag, and what was gathered so far is returned.
	 */
	NetworkGroupLister parseNetworkGroups(String json) {
		String tagName = null;
		JsonReader reader = null;
		NetworkGroupLister networkGroup = new NetworkGroupLister();
		
		networkGroup.ngroupIDs = new ArrayList<Integer>();
		networkGroup.ngroupNames = new ArrayList<String>();

		try {
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while(reader.hasNext()){
				tagName = reader.nextName();
				if ( "networkgroups".equals(tagName) ){
	            	reader.beginArray();
	            	Integer ngroupID = -1;
	            	String ngroupName = "";
	            	while(reader.hasNext()){
		            	reader.beginObject();
		            	while(reader.hasNext()){
		                	String elementName = reader.nextName(); 
		            		if( "networkgroup_id".equals(elementName) ){
		            			ngroupID = reader.nextInt();
		            		} else if( "name".equals(elementName) ){
		            			ngroupName = reader.nextString();
		            		} else {
		                		reader.skipValue();
		                	}
		            	}
		            	reader.endObject();
		            	networkGroup.ngroupNames.add(ngroupName);
		            	networkGroup.ngroupIDs.add(ngroupID);
		            }
		            reader.endArray();
		        }
			}
			reader.endObject();
		} catch (IOException | IllegalStateException | NumberFormatException e) {
			Log.e("nGroupParseError", e.getMessage() + "");
		}finally{
			try {
				if( null != reader ) {
					reader.close();
				} 
			} catch (IOException e) {
				Log.e("nGroupParseError", e.getMessage() +"");
			}
		}
		return networkGroup;
	}
}
