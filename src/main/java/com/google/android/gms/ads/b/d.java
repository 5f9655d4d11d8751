/*
 * Holds a fixed set of ad options that can only be made through the nested builder a: its setters
 * store values and return the builder for chaining, and a() copies them into a new d through the
 * private constructor. Unset values keep the builder defaults, 1 and -1 for the two ints and false
 * for the flags.
 */
package com.google.android.gms.ads.b;

import com.google.android.gms.internal.ads.qq;

@qq
public final class d
{
  private final int d_3;
  private final int b;
  private final boolean c;
  private final boolean a_4;
  private final com.google.android.gms.ads.j e;
  private final boolean f;
  
  /**
   * Copies each builder value once; the letters cross here, so the builder's e ends up in d_3
   * (read by d()) and the builder's d ends up in e (read by e()).
   */
  private d(a paramBuilder)
  {
    a_4 = paramBuilder.a;
    b = paramBuilder.b;
    c = paramBuilder.c;
    d_3 = paramBuilder.e;
    e = paramBuilder.d;
    f = paramBuilder.f;
  }
  
  public final boolean a()
  {
    return a_4;
  }
  
  public final int b()
  {
    return b;
  }
  
  public final boolean c()
  {
    return c;
  }
  
  public final int d()
  {
    return d_3;
  }
  
  public final com.google.android.gms.ads.j e()
  {
    return e;
  }
  
  public final boolean f()
  {
    return f;
  }
  
  public static final class a
  {
    private int e = 1;
    private int b = -1;
    private boolean c = false;
    private boolean a = false;
    private com.google.android.gms.ads.j d;
    private boolean f = false;
    
    public final a a(boolean paramBoolean)
    {
      a = paramBoolean;
      return this;
    }
    
    public final a a(int paramInt)
    {
      b = paramInt;
      return this;
    }
    
    public final a b(int paramInt)
    {
      e = paramInt;
      return this;
    }
    
    public final a b(boolean paramBoolean)
    {
      c = paramBoolean;
      return this;
    }
    
    public final a a(com.google.android.gms.ads.j paramj)
    {
      d = paramj;
      return this;
    }
    
    public final d a()
    {
      return new d(this);
    }
  }
}
