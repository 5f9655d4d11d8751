/*
 * A ViewGroup that hosts one ad view. The size, unit id and listener setters and getters go
 * straight to the buo held in a, while measuring and layout look only at the first child. With a
 * visible child, the group takes the child's measured size and centres it. With no child or a GONE
 * one, it sizes itself from the configured ad size and lays nothing out.
 */
package com.google.android.gms.ads.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.ads.aat;
import com.google.android.gms.internal.ads.buo;
import com.google.android.gms.internal.ads.qq;

@qq
public final class b
  extends ViewGroup
{
  private buo a;
  
  protected b()
  {
    super(null);
  }
  
  public final void setAdSize(AdSize paramAdSize)
  {
    // A single size is wrapped in a one-element array before it is handed on.
    a.a(new AdSize[] { paramAdSize });
  }
  
  public final void setAdUnitId(String paramString)
  {
    a.a(paramString);
  }
  
  public final void setAdListener(AdListener paramAdListener)
  {
    a.a(paramAdListener);
  }
  
  public final String getAdUnitId()
  {
    return a.e();
  }
  
  public final AdListener getAdListener()
  {
    return a.b();
  }
  
  public final AdSize getAdSize()
  {
    return a.c();
  }
  
  @Override
  protected final void onMeasure(int paramInt1, int paramInt2)
  {
    // Only the first child is measured. If it is absent or GONE, the size comes from the
    // configured ad size instead.
    View localView = getChildAt(0);
    int i = 0;
    int j = 0;
    if ((localView != null) && (localView.getVisibility() != View.GONE))
    {
      measureChild(localView, paramInt1, paramInt2);
      i = localView.getMeasuredWidth();
      j = localView.getMeasuredHeight();
    }
    else
    {
      AdSize localAdSize = null;
      try
      {
        localAdSize = getAdSize();
      }
      catch (NullPointerException localNullPointerException)
      {
        // The failure is only logged; localAdSize stays null, both sizes stay zero, and the
        // suggested minimums below decide the result.
        aat.b("Unable to retrieve ad size.", localNullPointerException);
      }
      if (localAdSize != null)
      {
        Context localContext = getContext();
        i = localAdSize.getWidthInPixels(localContext);
        j = localAdSize.getHeightInPixels(localContext);
      }
    }
    int k = Math.max(i, getSuggestedMinimumWidth());
    int m = Math.max(j, getSuggestedMinimumHeight());
    // resolveSize fits the wish to the parent's spec: for example, a 320 px ad under an AT_MOST
    // 300 spec measures 300 wide, while an EXACTLY spec always gives the spec size.
    setMeasuredDimension(resolveSize(k, paramInt1), resolveSize(m, paramInt2));
  }
  
  @Override
  protected final void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    View localView = getChildAt(0);
    if ((localView != null) && (localView.getVisibility() != View.GONE))
    {
      int i = localView.getMeasuredWidth();
      int j = localView.getMeasuredHeight();
      // These offsets centre the child in this view's own coordinates. For example, width 400 and
      // a 320 px child give k = 40, and a child wider than the view gets a negative offset.
      int k = (paramInt3 - paramInt1 - i) / 2;
      int m = (paramInt4 - paramInt2 - j) / 2;
      localView.layout(k, m, i + k, j + m);
    }
  }
}
