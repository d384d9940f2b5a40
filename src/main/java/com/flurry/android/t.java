/*
 * A vertical layout with a fixed header at the top and, when expanded, item views under it. The
 * constructor starts it expanded; the activity supplies the items and handles their clicks. A
 * toggle switches between the two states, and each change rebuilds the children from the stored
 * item list.
 */
package com.flurry.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class t extends LinearLayout
{
  private List b;
  private View a;
  private CatalogActivity d;
  private boolean c;
  
  /**
   * Header gets id 10002 and sends its clicks to the activity, then the first items load while
   * expanded.
   */
  public t(CatalogActivity catalogActivity, Context context)
  {
    super(context);
    b = new ArrayList();
    c = true;
    d = catalogActivity;
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.TOP);
    a = new m(catalogActivity, context);
    a.setId(10002);
    a.setOnClickListener(catalogActivity);
    a(a(context), c);
  }

  /**
   * Asks for items named hook0 to hook2, passing a long from d.f.b only when both are present and
   * null otherwise, and makes the activity the click listener of each.
   */
  final List a(Context context)
  {
    ArrayList hooks = new ArrayList();
    for(int i=0;i<3;i++)
    {
      String s = "hook" + i;
      hooks.add(s);
    }

    // setup and retrieve proper state for hook item state
    s f_stats = null;
    if (d.f != null) f_stats = d.f.b;
    Long longVal = null;
    if (f_stats != null) longVal = Long.valueOf(f_stats.a);
    List list = d.e.a(context, hooks, longVal, 1, true);
    
    for(Iterator i = list.iterator(); i.hasNext();)
    {
      v itemView = (v)i.next();
      itemView.setOnClickListener(d);
    }

    return list;    
  }

  /**
   * Rebuilds with the stored items, so collapsing leaves only the header.
   */
  final void a()
  {
    // toggle expansion state
    c = !c;
    a(null, c);
  }

  final void a(List list)
  {
    a(list, c);
  }

  /**
   * A null list keeps the items already stored; the header is always re-added first.
   */
  private void a(List list, boolean flag)
  {
    removeAllViews();
    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutparams.setMargins(0, 0, 0, 0);
    addView(a, layoutparams);
    if(list != null)
    {
      b.clear();
      b.addAll(list);
    }
    if(flag)
    {
      v itemView;
      // Runs after each item view is added, so it fires once per shown item.
      for(Iterator iterator = b.iterator(); iterator.hasNext(); itemView.a().a(new j((byte)3, CatalogActivity.access$800(d))))
      {
        itemView = (v)iterator.next();
        addView(itemView, layoutparams);
      }

    }
    refreshDrawableState();
  }

  final List b()
  {
    return b;
  }



}
