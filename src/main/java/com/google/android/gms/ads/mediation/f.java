/*
 * Holds state for a deprecated mediation ad: an extras Bundle, two protected flags with getters
 * and setters, two views and an i object. The View-taking methods and e() are empty hooks that
 * subclasses can override.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ads.qq;

import java.util.Map;

@Deprecated
@qq
public class f
{
  private View e;
  /**
   * Made once per instance and returned as is by c(), so callers and subclasses add extras to this
   * same Bundle.
   */
  protected Bundle c = new Bundle();
  protected boolean a;
  protected boolean b;
  private boolean g;
  protected View d;
  private com.google.android.gms.ads.i f_3;
  
  @Deprecated
  public void a(View paramView) {}
  
  public void a(View paramView, Map<String, View> paramMap1, Map<String, View> paramMap2) {}
  
  public final void a(boolean paramBoolean)
  {
    a = paramBoolean;
  }
  
  public final boolean a()
  {
    return a;
  }
  
  public void b(View paramView) {}
  
  public final void b(boolean paramBoolean)
  {
    b = paramBoolean;
  }
  
  public final boolean b()
  {
    return b;
  }
  
  public final Bundle c()
  {
    return c;
  }
  
  public void c(View paramView) {}
  
  public View d()
  {
    return d;
  }
  
  public boolean h()
  {
    return g;
  }
  
  public final View f()
  {
    return e;
  }
  
  public final void a(com.google.android.gms.ads.i parami)
  {
    f_3 = parami;
  }
  
  public final com.google.android.gms.ads.i g()
  {
    return f_3;
  }
  
  public void e() {}
}
