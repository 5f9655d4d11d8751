/*
 * Holds the text, image, rating and view fields of a mediated ad in plain fields with getters,
 * most with matching setters, plus an extras Bundle and two flags. The View-taking methods and r()
 * are empty hooks that subclasses can override. Each getter's letter matches the field it reads,
 * but several setters write a field with a different letter.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ads.qq;

import java.util.List;
import java.util.Map;

@qq
public class l
{
  private String e;
  private String h;
  private Object n;
  private String f_3;
  private List<com.google.android.gms.ads.b.c.b> b;
  /**
   * Boxed, so g() returns null until a(Double) is called, and unboxing that null throws a
   * NullPointerException.
   */
  private Double g;
  private String i;
  private String c;
  private com.google.android.gms.ads.b.c.b d;
  private View l;
  private View m;
  private String a;
  /**
   * Created per instance and returned as is by o(), so callers add extras to this same Bundle.
   */
  protected Bundle o = new Bundle();
  protected boolean p;
  protected boolean q;
  private boolean k;
  private com.google.android.gms.ads.i j;
  
  public void a(View paramView) {}
  
  public void a(View paramView, Map<String, View> paramMap1, Map<String, View> paramMap2) {}
  
  public final String a()
  {
    return a;
  }
  
  public void b(View paramView) {}
  
  public final String c()
  {
    return c;
  }
  
  public final List<com.google.android.gms.ads.b.c.b> b()
  {
    return b;
  }
  
  public final String e()
  {
    return e;
  }
  
  public final com.google.android.gms.ads.b.c.b d()
  {
    return d;
  }
  
  public final String f()
  {
    return f_3;
  }
  
  public final Double g()
  {
    return g;
  }
  
  public final String h()
  {
    return h;
  }
  
  public final String i()
  {
    return i;
  }
  
  public final com.google.android.gms.ads.i j()
  {
    return j;
  }
  
  public boolean k()
  {
    return k;
  }
  
  public View l()
  {
    return l;
  }
  
  public final View m()
  {
    return m;
  }
  
  public final Object n()
  {
    return n;
  }
  
  public final Bundle o()
  {
    return o;
  }
  
  public final boolean p()
  {
    return p;
  }
  
  public final boolean q()
  {
    return q;
  }
  
  public final void a(String paramString)
  {
    a = paramString;
  }
  
  public final void a(com.google.android.gms.ads.b.c.b paramb)
  {
    d = paramb;
  }
  
  public final void a(List<com.google.android.gms.ads.b.c.b> paramList)
  {
    b = paramList;
  }
  
  /**
   * c(String) fills e, which e() reads, while b(String) fills c, which c() reads; e(String) and
   * f(String) likewise fill h and i, and d(String) fills f_3.
   */
  public final void c(String paramString)
  {
    e = paramString;
  }
  
  public final void b(String paramString)
  {
    c = paramString;
  }
  
  public final void d(String paramString)
  {
    f_3 = paramString;
  }
  
  public final void a(Double paramDouble)
  {
    g = paramDouble;
  }
  
  public final void e(String paramString)
  {
    h = paramString;
  }
  
  public final void f(String paramString)
  {
    i = paramString;
  }
  
  public final void a(Object paramObject)
  {
    n = paramObject;
  }
  
  public final void a(com.google.android.gms.ads.i parami)
  {
    j = parami;
  }
  
  /**
   * b(boolean) sets q and a(boolean) sets p, which q() and p() read back.
   */
  public final void b(boolean paramBoolean)
  {
    q = paramBoolean;
  }
  
  public final void a(boolean paramBoolean)
  {
    p = paramBoolean;
  }
  
  public void r() {}
}
