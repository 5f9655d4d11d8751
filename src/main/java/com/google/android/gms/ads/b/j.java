/*
 * Carries a boolean and an optional remote interface across a Parcel. The constructor turns a raw
 * IBinder into a bti through btj.a, and writeToParcel turns it back into its binder. It writes the
 * boolean as field 1 and the binder, or null, as field 2.
 */
package com.google.android.gms.ads.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.bti;
import com.google.android.gms.internal.ads.btj;
import com.google.android.gms.internal.ads.qq;

@qq
public final class j
  extends com.google.android.gms.common.internal.a.a
{
  public static final Parcelable.Creator<j> CREATOR = new n();
  private final boolean a;
  private final bti b;
  
  j(boolean paramBoolean, IBinder paramIBinder)
  {
    a = paramBoolean;
    bti localbti = null;
    // A null binder leaves b null, and b() then returns null.
    if (paramIBinder != null) {
      localbti = btj.a(paramIBinder);
    }
    b = localbti;
  }
  
  public final boolean a()
  {
    return a;
  }
  
  public final bti b()
  {
    return b;
  }
  
  @Override
  public final void writeToParcel(Parcel paramParcel, int paramInt)
  {
    int i = com.google.android.gms.common.internal.a.c.a(paramParcel);
    com.google.android.gms.common.internal.a.c.a(paramParcel, 1, a());
    bti localbti = b;
    IBinder localIBinder = null;
    if (localbti != null) {
      localIBinder = b.asBinder();
    }
    com.google.android.gms.common.internal.a.c.a(paramParcel, 2, localIBinder, false);
    com.google.android.gms.common.internal.a.c.a(paramParcel, i);
  }
}
