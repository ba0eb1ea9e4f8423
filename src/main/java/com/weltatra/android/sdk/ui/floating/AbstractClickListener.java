/*
 * Base for click handlers that leaves onClick abstract, so each subclass supplies its own
 * handling.
 */
package com.weltatra.android.sdk.ui.floating;

import android.view.View;

public abstract class AbstractClickListener
  implements View.OnClickListener
{
  public abstract void onClick(View v);
}
