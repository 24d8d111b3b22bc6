/*
 * Plain holder of public fields that ties a view resource id to a field name, with optional
 * listeners and a movement method; visibility and touch default to on.
 */
package com.rennovex.car.entity.other;

import android.text.method.MovementMethod;
import android.view.View;
import android.widget.CompoundButton;

public class Mapping {

    public boolean isVisible = true;

    public int ResId;

    public String FieldName;

    public View.OnClickListener Click;


    public CompoundButton.OnCheckedChangeListener Check;

    public boolean isNeedTouch = true;

    public boolean isBold;

    public MovementMethod movement;

}
