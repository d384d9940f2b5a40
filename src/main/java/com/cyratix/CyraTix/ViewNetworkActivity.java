/*
 * Shows one network as a row of swipeable web-view tabs and builds its options menu from the
 * stored auth level and the per-network role. Each onResume records when the view was shown and
 * starts a network-info task; for user-level logins it also starts tasks for network groups and
 * permissions. afterPostExecute handles each finished task: it stores the lists, rebuilds menuIds
 * and either builds the tabs the first time or reloads them later. initTabs makes one WebView per
 * parsed pane and hands the pager to a ViewSwipeManager, whose adapter calls initSelectedView to
 * load a pane's URL the first time it is shown.
 */
package com.cyratix.CyraTix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ViewNetworkActivity extends ParentActivity {

  private static final String TAG = "ViewNetworkActivity";
  /**
   * Per-instance list returned by getMenuIds; it is empty until determineMenuItems first runs, so
   * no menu entries show before a result arrives.
   */
  private final List<Integer> menuIds = new ArrayList<>();
  private String networkName;
  /**
   * Used as the key into the permissions map for every role check below.
   */
  private int networkID;
  /**
   * Stays null until initTabs parses at least the pane list, which is why sendFeedback checks it.
   */
  private ViewSwipeManager viewSwipeManager;
  /**
   * These three lists are replaced by the network-info result; their sizes decide whether delete
   * and replace entries appear.
   */
  private List<AccessPoint> accessPoints = new ArrayList<>();
  private List<Switch> switches = new ArrayList<>();
  private List<Router> routers = new ArrayList<>();
  /**
   * Filled once by ParseTabs; a pane's index here must match its child index in the pager and its
   * tab position.
   */
  private final ArrayList<ResponseParser.TabPane> tabPanes =
      new ArrayList<>();

  /**
   * Remains 0 until a GetNetworkGroups result is stored, and is then passed to
   * shouldDisplayCreateNetwork.
   */
  private int networkGroupCount;

  @Override
  protected List<Integer> getMenuIds() {
    return menuIds;
  }

  // ************************************************************************
  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void create(Bundle savedInstanceState) {
    // ************************************************************************
    setContentView(R.layout.view_network_activity);
    // set our default network name
    networkName = getPrefsString("networkName");
    networkID = getPrefsInt("networkID");

    actionBarSetup(networkName, "");
  }

  // ************************************************************************
  @Override
  public void onResume() {
    super.onResume();
    // ************************************************************************
    {
      // TwoFactorActivity reads these two values to jump straight back to this screen, so the
      // timestamp is refreshed on every resume, not only on create.
      setPrefsString("selectVsView", "View");
      setPrefsLong("selectVsViewTimeStamp", System.currentTimeMillis());
    }

    int authLevel = getPrefsInt("auth");

    AsyncTaskDialogGetNetworkInfo getNetworkInfo =
        new AsyncTaskDialogGetNetworkInfo(this);

    // Runs on every resume, so returning to the screen refetches the lists and reloads existing
    // tabs.
    getNetworkInfo.execute();

    // Only user-level logins fetch groups and permissions; other levels build the menu from the
    // auth level alone when network info arrives.
    if (AuthLevel.AuthLevelUser.level() == authLevel) {
      // get the network groups to get a count
      new GetNetworkGroups(this).execute();
      new GetPermissions(this).execute();
    }
  }

  // ************************************************************************
  @Override
  public void initSelectedView(int position) {
    // ************************************************************************
    final ResponseParser.TabPane pane = tabPanes.get(position);
    // loadURL marks a pane not yet loaded; clearing it means later page instantiations only make
    // the view visible and do not reload it.
    if (pane.loadURL) {
      if (getDoLog()) {
        // With logging on, the same URL is also fetched in the background through doQuery.
        new LogHtmlTask(pane).execute();
      }
      pane.webView.loadUrl(pane.URLWithQuery);
      pane.loadURL = false;
    }
    pane.webView.setVisibility(View.VISIBLE);
  }

  /**
   * Master and network logins always see Add Node; a user login sees it only when its role for
   * this network is network admin, so a user with no map entry for networkID gets null and false;
   * any other auth level gets false.
   */
  private boolean shouldDisplayAddNode() {
    int authLevel = getPrefsInt("auth");

    if (authLevel == AuthLevel.AuthLevelMaster.level() ||
        authLevel == AuthLevel.AuthLevelNetwork.level()) {
      return true;
    }
    else if (authLevel == AuthLevel.AuthLevelUser.level()) {
      Integer role = permissions.get(networkID);
      return role != null && role == UMRole.UMNETWORKADMIN.role();
    }

    return false;
  }

  /**
   * Uses the same rule as shouldDisplayAddNode.
   */
  private boolean shouldDisplayAddSwitch() {
    int authLevel = getPrefsInt("auth");

    if (authLevel == AuthLevel.AuthLevelMaster.level() ||
        authLevel == AuthLevel.AuthLevelNetwork.level()) {
      return true;
    }
    else if (authLevel == AuthLevel.AuthLevelUser.level()) {
      Integer role = permissions.get(networkID);
      return role != null && role == UMRole.UMNETWORKADMIN.role();
    }

    return false;
  }

  /**
   * Unlike the node and switch checks, master and network logins never see Add Router; only a user
   * login whose role is network admin does. Objects.equals treats a missing map entry as no match
   * instead of failing.
   */
  private boolean shouldDisplayAddRouter() {
    return getPrefsInt("auth") == AuthLevel.AuthLevelUser.level() &&
        Objects.equals(permissions.get(networkID),
            UMRole.UMNETWORKADMIN.role());
  }

  /**
   * Requires at least one access point before the auth rule applies, so an empty network never
   * offers Delete Node.
   */
  private boolean shouldDisplayDeleteNode() {
    int numNodes = accessPoints.size();

    if (numNodes < 1) {
      return false;
    }

    int authLevel = getPrefsInt("auth");

    if (authLevel == AuthLevel.AuthLevelMaster.level() ||
        authLevel == AuthLevel.AuthLevelNetwork.level()) {
      return true;
    }
    else if (authLevel == AuthLevel.AuthLevelUser.level()) {
      Integer role = permissions.get(networkID);
      return role != null && role == UMRole.UMNETWORKADMIN.role();
    }

    return false;
  }

  /**
   * Requires at least one switch, then applies the same rule as the node checks.
   */
  private boolean shouldDisplayDeleteSwitch() {
    int numSwitches = switches.size();

    if (numSwitches < 1) {
      return false;
    }

    int authLevel = getPrefsInt("auth");

    if (authLevel == AuthLevel.AuthLevelMaster.level() ||
        authLevel == AuthLevel.AuthLevelNetwork.level()) {
      return true;
    }
    else if (authLevel == AuthLevel.AuthLevelUser.level()) {
      Integer role = permissions.get(networkID);

      return role != null && role == UMRole.UMNETWORKADMIN.role();
    }

    return false;
  }

  /**
   * Requires at least one router, then the user-only admin rule of shouldDisplayAddRouter.
   */
  private boolean shouldDisplayDeleteRouter() {
    int numRouters = routers.size();

    if (numRouters < 1) {
      return false;
    }

    return getPrefsInt("auth") == AuthLevel.AuthLevelUser.level() &&
        Objects.equals(permissions.get(networkID),
            UMRole.UMNETWORKADMIN.role());
  }

  /**
   * Requires at least one access point, then the master/network/admin rule.
   */
  private boolean shouldDisplayReplaceNode() {
    int numNodes = accessPoints.size();

    if (numNodes < 1) {
      return false;
    }

    int authLevel = getPrefsInt("auth");

    if (authLevel == AuthLevel.AuthLevelMaster.level() ||
        authLevel == AuthLevel.AuthLevelNetwork.level()) {
      return true;
    }
    else if (authLevel == AuthLevel.AuthLevelUser.level()) {
      Integer role = permissions.get(networkID);
      return role != null && role == UMRole.UMNETWORKADMIN.role();
    }

    return false;
  }

  /**
   * Requires at least one switch, then the master/network/admin rule.
   */
  private boolean shouldDisplayReplaceSwitch() {
    int numSwitches = switches.size();

    if (numSwitches < 1) {
      return false;
    }

    int authLevel = getPrefsInt("auth");

    if (authLevel == AuthLevel.AuthLevelMaster.level() ||
        authLevel == AuthLevel.AuthLevelNetwork.level()) {
      return true;
    }
    else if (authLevel == AuthLevel.AuthLevelUser.level()) {
      Integer role = permissions.get(networkID);

      return role != null && role == UMRole.UMNETWORKADMIN.role();
    }

    return false;
  }

  /**
   * Requires at least one router, then the user-only admin rule.
   */
  private boolean shouldDisplayReplaceRouter() {
    int numRouters = routers.size();

    if (numRouters < 1) {
      return false;
    }

    return getPrefsInt("auth") == AuthLevel.AuthLevelUser.level() &&
        Objects.equals(permissions.get(networkID),
            UMRole.UMNETWORKADMIN.role());
  }

  /**
   * Rebuilds the list of menu items from the current permissions.
   */
  public void determineMenuItems() {
    boolean displayAddNode = false;
    boolean displayAddSwitch = false;
    boolean displayAddRouter = false;
    boolean displayCreateNetworks = false;
    boolean displayDeleteNode = false;
    boolean displayReplaceNode = false;
    boolean displayDeleteSwitch = false;
    boolean displayReplaceSwitch = false;
    boolean displayDeleteRouter = false;
    boolean displayReplaceRouter = false;

    // Cleared first so each call rebuilds the list from scratch; the order of the adds below is
    // the order the entries appear in.
    menuIds.clear();

    displayAddNode = shouldDisplayAddNode();
    if (displayAddNode) {
      menuIds.add(R.id.add_node);
    }

    // should display Add Switch
    displayAddSwitch = shouldDisplayAddSwitch();
    if (displayAddSwitch) {
      menuIds.add(R.id.add_switch);
    }

    displayAddRouter = shouldDisplayAddRouter();
    if (displayAddRouter) {
      menuIds.add(R.id.add_router);
    }

    // should we display delete
    displayDeleteNode = shouldDisplayDeleteNode();
    if (displayDeleteNode) {
      menuIds.add(R.id.delete_node);
    }

    // should we display replace
    displayReplaceNode = shouldDisplayReplaceNode();
    if (displayReplaceNode) {
      menuIds.add(R.id.replace_node);
    }

    // should we display delete Switch
    displayDeleteSwitch = shouldDisplayDeleteSwitch();
    if (displayDeleteSwitch) {
      menuIds.add(R.id.delete_switch);
    }

    // should we display replace Switch
    displayReplaceSwitch = shouldDisplayReplaceSwitch();
    if (displayReplaceSwitch) {
      menuIds.add(R.id.replace_switch);
    }

    displayDeleteRouter = shouldDisplayDeleteRouter();
    if (displayDeleteRouter) {
      menuIds.add(R.id.delete_router);
    }

    displayReplaceRouter = shouldDisplayReplaceRouter();
    if (displayReplaceRouter) {
      menuIds.add(R.id.replace_router);
    }

    // We should have received the ngroup response
    displayCreateNetworks = shouldDisplayCreateNetwork(networkGroupCount);
    // The count is whatever the latest GetNetworkGroups result stored; that branch of
    // afterPostExecute only stores it, so a new count is reflected at the next rebuild.
    if (displayCreateNetworks) {
      menuIds.add(R.id.create_new_network);
    }

    // These three entries are appended on every rebuild, so even a login with no permissions gets
    // help, feedback and log out.
    menuIds.add(R.id.help_center);
    menuIds.add(R.id.send_feedback);
    menuIds.add(R.id.log_out);
  }

  // ************************************************************************
  @Override
  public void afterPostExecute(AsyncTaskDialog asyncTaskDialog) {
    // ************************************************************************
    ResponseParser responseParser = new ResponseParser();

    // Each finished task is told apart by its type; a task of any other type is ignored.
    if (asyncTaskDialog instanceof AsyncTaskDialogGetNetworkInfo) {
      AsyncTaskDialogGetNetworkInfo resp =
          (AsyncTaskDialogGetNetworkInfo) asyncTaskDialog;

      // The lists are replaced before the menu is rebuilt so the delete and replace checks see the
      // new sizes.
      accessPoints = resp.accessPoints;
      switches = resp.switches;
      routers = resp.routers;
      setPrefsString("networkAddress", resp.location);

      // Only display the home panel if I parse the networks information
      ArrayList<ResponseParser.NetWork> umNetworks = new ArrayList<>();
      // If the stored network list fails to parse, only an error is logged: the menu and tabs stay
      // as they were.
      if (responseParser.ParseNetworks(getPrefsString("networks"), umNetworks)) {

        // as a non user, bring it up immediately
        if (getPrefsInt("auth") != AuthLevel.AuthLevelUser.level()) {
          // User logins wait for the GetPermissions result, because their menu depends on the role
          // map.
          determineMenuItems();
        }

        // Asks the framework to rebuild the options menu, which then reads menuIds through
        // getMenuIds.
        invalidateOptionsMenu();
        // initialize
        if (tabPanes.size() < 1) {
          // The first result builds the tabs; later results, such as after a resume, reload each
          // existing WebView instead of building new ones.
          initTabs();
        } else {
          for (ResponseParser.TabPane pane : tabPanes) {
            if (pane.webView != null) {
              pane.webView.reload();
            }
          }

        } // check for existence of tab views
      } // check for parsing the network list
      else {
        Log.e(TAG, "Could not parse networks");
      }

    }
    else if (asyncTaskDialog instanceof GetPermissions) {
      // The permissions map is replaced with whatever parses from the stored string, then the menu
      // is rebuilt from it.
      permissions = responseParser.ParsePermissions(getPrefsString("permissions"));

      determineMenuItems();

      invalidateOptionsMenu();

      if (permissions.isEmpty()) {
        Log.e(TAG, "No permissions were parsed");
      }
    }
    else if (asyncTaskDialog instanceof GetNetworkGroups) {
      ResponseParser.NetworkGroupLister networkGroups = responseParser.
          parseNetworkGroups(getPrefsString(PREFS_UM_NGROUPS));

      // For example, three group IDs in the parsed response give a count of 3.
      networkGroupCount = networkGroups.ngroupIDs.size();
    }
  }

  private void initTabs() {
    ResponseParser responseParser = new ResponseParser();
    // If ParseTabs fails, no views are built and viewSwipeManager stays null.
    if (responseParser.ParseTabs(getPrefsString("panes"), tabPanes)) {
      final ViewPager pager = (ViewPager) findViewById(R.id.pager);
      final ViewNetworkPagerAdapter pagerAdapter =
          new ViewNetworkPagerAdapter(this, pager);
      final ViewTabPane tabPane =
          (ViewTabPane) findViewById(R.id.pager_tab_pane);
      List<String> titles = new ArrayList<>();
      for (ResponseParser.TabPane pane : tabPanes) {
        titles.add(pane.title);
      }

      tabPane.setTitles(titles);
      for (final ResponseParser.TabPane finalTab : tabPanes) {
        // URLWithQuery starts as the base URL; initSelectedView, pull-to-refresh and LogHtmlTask
        // all load from it.
        finalTab.URLWithQuery = finalTab.baseURL;
        finalTab.webView = new WebView(this);
        WebSettings webSettings = finalTab.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The map pane is added to the pager directly, without pull-to-refresh; every other pane
        // is wrapped in a SwipeRefreshLayout.
        if (TextUtils.equals(getString(R.string.web_pane_title_map),
            finalTab.title)) {
          // Panes are added as pager children in tabPanes order, which ViewNetworkPagerAdapter
          // relies on when it returns getChildAt(position).
          pager.addView(finalTab.webView);
        }
        else {
          // Add the webview into a SwipeRefreshLayout
          final SwipeRefreshLayout swipeLayout =
              new SwipeRefreshLayout(this);
          swipeLayout.addView(finalTab.webView);
          // Set pull to refresh logic
          swipeLayout.setOnRefreshListener(
              new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                  // A pull reloads the pane's current query URL.
                  finalTab.webView.loadUrl(finalTab.URLWithQuery);
                  // Stop the refresh indicator after one second
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      // The indicator is cleared after 1000 ms whether or not the page has
                      // finished loading.
                      swipeLayout.setRefreshing(false);
                    }
                  }, 1000);
                }
              }
          );
          // Colors of the little swipe down arrow
          // when refreshing
          swipeLayout.setColorScheme(
              android.R.color.holo_blue_bright,
              android.R.color.holo_green_light,
              android.R.color.holo_orange_light,
              android.R.color.holo_red_light);
          pager.addView(swipeLayout);
        }
        finalTab.webView.setWebViewClient(new WebViewClient() {
          @Override
          public void onReceivedHttpAuthRequest(WebView view,
                                                HttpAuthHandler handler,
                                                String host,
                                                String realm) {
            if (getDoLog()) {
              Log.d("Nettag", "received authRequest");
            }
            // Only the API's own host gets the stored credentials; any other host is refused.
            if (host.equals(Uri.parse(queryUrl).getHost())) {
              handler.proceed(credentialUserName, credentialPassword);
            } else {
              handler.cancel();
            }
          }

          @Override
          public void onReceivedSslError(WebView view,
                                         SslErrorHandler handler,
                                         SslError error) {

            if (getDoLog()) {
              Log.d("Nettag", "received ssl error " + error.toString());
            }
            // Every SSL error is cancelled, so a page with a certificate problem does not load.
            handler.cancel();
          }

          @Override
          public void onReceivedError(WebView view,
                                      int errorCode,
                                      String description,
                                      String failingUrl) {
            // Load errors are only logged; nothing is retried or shown to the user.
            Log.d("Nettag", "received webView error "
                + errorCode + " " + description);
          }
        });
      }

      // Built after all pages are added so init can set the adapter count to the number of panes.
      viewSwipeManager =
          new ViewSwipeManager(this, pagerAdapter, tabPane, pager);
      viewSwipeManager.init(tabPanes.size());
    }
  }

  // ************************************************************************
  @Override
  protected void viewTabSetPosition(int position) {
    // ************************************************************************
    ResponseParser.TabPane pane = tabPanes.get(position);
    Map<String, String> flurryParams = new HashMap<>();
    // Sends one analytics event per tab selection, tagged with the pane title.
    flurryParams.put("pane", pane.title);
    FlurryAgent.onEvent("pane-select", flurryParams);
  }

  // ************************************************************************
  @Override
  protected void doUpButton() {
    // ************************************************************************

    if (AuthLevel.AuthLevelNetwork.level() < getPrefsInt("auth")) {
      // Auth levels above network go back to network selection; any other value logs out.
      Intent intent = new Intent(this, SelectNetworkActivity.class);
      startActivity(intent);
    } else {
      // Network-level and lower auth values end the session instead of returning to network
      // selection.
      logout();
    }
  }

  // ************************************************************************
  @Override
  protected void sendFeedback() {
    // ************************************************************************
    AlertDialog.Builder builder;
    AlertDialog alertDialog;

    // setup the alert builder
    builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.send_feedback));
    builder.setMessage(getString(R.string.send_feedback_alert_message));

    builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", getString(R.string.feedback_address), null));

        // Email subject line
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));

        // viewSwipeManager is only assigned in initTabs; before the tabs are built no pane is named.
        int pos = viewSwipeManager == null ? -1 : viewSwipeManager.getPosition();
        // For example, position 2 gives the third pane's title; -1 leaves the pane part of the
        // body empty.
        final String paneTitle = pos < 0 ? "" : tabPanes.get(pos).title;
        // Body of email
        String hintText = ViewNetworkActivity.this.getString(R.string.feedback_body,
            getVersion(), ViewNetworkActivity.this.networkName, paneTitle);

        // Preformatted with version number, network, and pane
        i.putExtra(Intent.EXTRA_TEXT, hintText);
        // A chooser lets the user pick which mail app receives the prefilled message.
        startActivity(Intent.createChooser(i, "Send email..."));
      }
    });

    builder.setNegativeButton(R.string.cancel, null);

    alertDialog = builder.create();
    // Only the Proceed and Cancel buttons close the dialog.
    alertDialog.setCanceledOnTouchOutside(false);
    alertDialog.show();
  }

  /**
   * Fetches a pane's URL off the UI thread through doQuery when logging is on; the fetched text is
   * not returned to the activity.
   */
  private class LogHtmlTask extends AsyncTask<Void, Void, Void> {

    private final ResponseParser.TabPane tab;

    public LogHtmlTask(ResponseParser.TabPane tab) {
      this.tab = tab;
    }

    @Override
    protected Void doInBackground(Void... params) {
      doQuery(tab.URLWithQuery);

      return null;
    }

  }

  /**
   * Fetches the permissions for a user login and stores the raw response in the permissions
   * preference, which afterPostExecute then parses.
   */
  private class GetPermissions extends AsyncTaskDialog {
    public GetPermissions(ParentActivity activity) {
      super(activity, activity.getString(R.string.getting_permissions));
    }

    @Override
    protected Void doInBackground(Void... params) {

      String query = queryStart("get_network_permissions");
      String result = ViewNetworkActivity.this.doQuery(query);

      // An empty or null response counts as a connection failure; the error is set and the stored
      // preference is not overwritten.
      if (!TextUtils.isEmpty(result)) {
        ViewNetworkActivity.this.setPrefsString("permissions", result);
      }
      else {
        this.error = activity.getString(R.string.status_could_not_connect);
      }

      return null;
    }
  }
}
