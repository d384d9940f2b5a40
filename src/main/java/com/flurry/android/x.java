/*
 * Passes the URL on and records event code 8 when one is present; otherwise logs a market launch
 * failure and reports it.
 */
package com.flurry.android;

final class x
  implements Runnable
{
  private String a;
  private aj b;

  x(aj parent, String url)
  {
    b = parent;
    a = url;
  }

  public final void run()
  {
    if (a != null)
    {
      q.access$900(b.d, b.b, a);
      b.c.a(new j((byte)8, b.d.i()));
    }
    else
    {
      String message = "Unable to launch in app market: " + b.a;
      ah.d(q.a, message);
      b.d.e(message);
    }
  }
}
